/*
 * Tap handler for the conversations list: it locks the drawer and adds a conversation screen for
 * the tapped participant over the list, with a back-stack entry so Back returns to the list.
 */
package es.rentador.pickpack.networking;

import android.view.View;
import android.widget.AdapterView;

import es.rentador.pickpack.MainActivity;
import es.rentador.pickpack.R;

class ConversacionClickListener implements AdapterView.OnItemClickListener
{
    final ConversacionesFragment fragmento;
    
    ConversacionClickListener (ConversacionesFragment frag)
    {
	fragmento = frag;
    }
    
    @Override
    public void onItemClick (AdapterView<?> adapter, View v, int pos, long id)
    {
	((MainActivity)fragmento.getActivity()).lockDrawer();
		
	// pos indexes the fragment's participantes list, the same list the adapter draws, so the row
	// and the contact id match.
	ConversacionFragment conv = ConversacionFragment.newInstance(fragmento.participantes.get(pos).IdParticipante);
		
	fragmento.getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, conv, "conversacion").addToBackStack("conversacion").commit();
    }
    
}

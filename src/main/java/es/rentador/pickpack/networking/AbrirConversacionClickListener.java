/*
 * Opens a chat with one contact: it locks the main drawer, deletes the contact's row from
 * conversacioneliminada so the conversations list shows that contact again, and shows a
 * conversation screen for it.
 */
package es.rentador.pickpack.networking;

import android.view.View;

import es.rentador.pickpack.MainActivity;
import es.rentador.pickpack.R;

class AbrirConversacionClickListener implements View.OnClickListener
{
    final ParticipantesFragment.ParticipantesAdapter adaptador;
    final int idContacto;
    
    AbrirConversacionClickListener (ParticipantesFragment.ParticipantesAdapter adapt, int idContac)
    {
	adaptador = adapt;
	idContacto = idContac;
    }

    @Override
    public void onClick (View v)
    {
	((MainActivity)adaptador.getFragment().getActivity()).lockDrawer();

	adaptador.getFragment().database.getDatabase().execSQL("delete from conversacioneliminada where idcontacto="+idContacto);
	ConversacionFragment conv = ConversacionFragment.newInstance(idContacto);
	// The screen is added over the current content rather than replacing it, with a back-stack
	// entry, so Back returns here; ConversacionFragment.onDestroyView unlocks the drawer again.
	adaptador.getFragment().getActivity().getSupportFragmentManager().beginTransaction()
	.add(R.id.container, conv, "conversacion").addToBackStack("conversacion").commit();
    }
}

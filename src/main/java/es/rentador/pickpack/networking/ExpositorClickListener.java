/*
 * Handles the exhibitor button on a participant row: it builds an exhibitor pager screen for
 * idExpositor using the adapter's fragment's activity, and adds it over the current content with a
 * back-stack entry, so Back returns to the participants list. Unlike the chat opener, it does not
 * lock the drawer.
 */
package es.rentador.pickpack.networking;

import android.view.View;

import es.rentador.pickpack.ExpositorViewPagerFragment;
import es.rentador.pickpack.R;

class ExpositorClickListener implements View.OnClickListener
{
    final ParticipantesFragment.ParticipantesAdapter adaptador;
    final int idExpositor;
    
    ExpositorClickListener (ParticipantesFragment.ParticipantesAdapter adapt, int idExp)
    {
	adaptador = adapt;
	idExpositor = idExp;
    }
    
    @Override
    public void onClick (View v)
    {
	ExpositorViewPagerFragment exp = ExpositorViewPagerFragment.newInstanceById(adaptador.getFragment().getActivity(), idExpositor); 
	adaptador.getFragment().getActivity().getSupportFragmentManager().beginTransaction()
	.add(R.id.container, exp, "expositor").addToBackStack("expositor").commit();
    }
}

/*
 * Closing the search view clears the fragment's stored search text and reloads participants from
 * index 0 with no filter; returning false keeps the search view's own close handling.
 */
package es.rentador.pickpack.networking;

import android.support.v7.widget.SearchView;

class BusquedaCloseListener implements SearchView.OnCloseListener
{

    final ParticipantesFragment fragmento;
    
    BusquedaCloseListener (ParticipantesFragment frag)
    {
	fragmento = frag;
    }
    
    @Override
    public boolean onClose() {
		fragmento.searchText = "";
		fragmento.loadParticipants(0, "", false, "");
		return false;
    }
    
}

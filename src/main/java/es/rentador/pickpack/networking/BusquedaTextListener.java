/*
 * Live search for the participants list: each text change stores the query on the fragment and
 * reloads from index 0 with an empty filter tag, using that query as the search text.
 */
package es.rentador.pickpack.networking;

import android.support.v7.widget.SearchView;

class BusquedaTextListener implements SearchView.OnQueryTextListener
{
    final ParticipantesFragment fragmento;
    
    BusquedaTextListener (ParticipantesFragment frag)
    {
	fragmento = frag;
    }
    
    @Override
    public boolean onQueryTextSubmit(String texto)
    {
        // Returning false leaves submit to the search view's default handling, since every
        // keystroke has already reloaded the list.
        return false;
    }
	
    @Override
    public boolean onQueryTextChange(String texto)
    {
	fragmento.searchText = texto;
	
	fragmento.loadParticipants(0, "", false, fragmento.searchText);
		
	return true;
    }
    
}

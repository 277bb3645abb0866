/*
 * Resets the speaker search when the search view closes. It clears filterText so rows stop
 * highlighting, reloads the speakers with extraFilter but no text condition, and sets a new
 * adapter.
 */
package es.rentador.pickpack;

import android.support.v7.widget.SearchView;

import es.rentador.pickpack.model.ContactoExtendido;

class SearchCloseListener implements SearchView.OnCloseListener {
	final PonentesFragment ponentesFragment;

	SearchCloseListener(PonentesFragment ref) {
		ponentesFragment = ref;
	}

	public boolean onClose() {
		ponentesFragment.filterText = "";
		ponentesFragment.contactos = ponentesFragment.contactRepository.queryTable(ponentesFragment.baseQuery,  ContactoExtendido.class," where contacto.idtipo="+Integer.toString(Config.ID_PONENTES)+" "+ ponentesFragment.extraFilter, ponentesFragment.orderClause);
		PonentesFragment.PonenteAdapter adapter = ponentesFragment.new PonenteAdapter(ponentesFragment.getActivity(), R.layout.row_ponente, ponentesFragment.contactos);
		ponentesFragment.listView.setAdapter(adapter);
		// Returning false lets the search view carry on with its default close handling.
		return false;
	}
}

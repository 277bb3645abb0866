/*
 * Filters the speaker list on each change of the search text. It stores the escaped text in the
 * fragment and builds a like condition over name, company column, notes and position. It then
 * reloads contactos with that condition and swaps in a new adapter that highlights the text.
 */
package es.rentador.pickpack;

import android.support.v7.widget.SearchView;

import es.rentador.pickpack.model.ContactoExtendido;

class SearchQueryListener implements SearchView.OnQueryTextListener {
	final PonentesFragment ponentesFragment;
	
	SearchQueryListener(PonentesFragment ref) {
		ponentesFragment = ref;
	}

	public boolean onQueryTextChange(String filter) {
		// single quotes are doubled for the SQL literal
		ponentesFragment.filterText = filter.replace("'", "''");
		// E.g. typing ab adds and (NombreCompleto like '%ab%' or Empresa2 like '%ab%' or Notas
		// like '%ab%' or cargo like '%ab%'). Empty text gives like '%%', which matches every
		// non-null value.
		String filtro = " and (NombreCompleto like '%" + ponentesFragment.filterText + "%' "+
				" or " + ponentesFragment.empresaColumn + " like '%" + ponentesFragment.filterText + "%' "
				+ " or Notas like '%" + ponentesFragment.filterText + "%'"
				+ " or cargo like '%" + ponentesFragment.filterText + "%')";
		
		ponentesFragment.contactos = ponentesFragment.contactRepository.queryTable(ponentesFragment.baseQuery,  ContactoExtendido.class," where contacto.idtipo="+Integer.toString(Config.ID_PONENTES)+" "+ ponentesFragment.extraFilter + filtro, ponentesFragment.orderClause);
		PonentesFragment.PonenteAdapter adapter = ponentesFragment.new PonenteAdapter(ponentesFragment.getActivity(), R.layout.row_ponente, ponentesFragment.contactos);
		ponentesFragment.listView.setAdapter(adapter);
		// True marks the change as handled; submit returns false so the search view's default
		// handling goes ahead.
		return true;
	}
	
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
}

/*
 * Restores the full conference list when the search box closes. It clears the search text so rows
 * stop highlighting, reruns the fragment's base query without the name or description condition,
 * and installs a fresh adapter.
 */
package es.rentador.pickpack;

import android.support.v7.widget.SearchView;

import es.rentador.pickpack.model.Evento;

class ConferenceCloseListener implements SearchView.OnCloseListener {

  final ConferenceListFragment fragment;

  ConferenceCloseListener(ConferenceListFragment list) {
    fragment = list;
  }

  @Override
  public boolean onClose() {
    fragment.searchText = "";

    fragment.conferences = fragment.database.query(Evento.class,
        " where (fkparent<>0 and fkparent is not null) and evento.eliminado<>1  "
            + fragment.eventFilter + fragment.dateFilter + fragment.contactFilter,
        " order by fechainicio,orden, " + fragment.orderField, fragment.dateArgs);

    ConferenceListFragment.ConferenceAdapter adapter = fragment.new ConferenceAdapter(fragment.getActivity(),
        R.layout.row_conferencia, fragment.conferences);

    fragment.listView.setAdapter(adapter);

    // Returning false lets the SearchView do its default close, clearing and collapsing the field.
    return false;
  }

}

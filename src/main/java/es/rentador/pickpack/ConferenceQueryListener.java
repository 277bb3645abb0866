/*
 * Filters the conference list as the user types. Each change reruns the fragment's base query with
 * an extra condition matching Nombre or descripcion, then swaps in a new adapter that highlights
 * the text in names.
 */
package es.rentador.pickpack;

import android.support.v7.widget.SearchView;

import es.rentador.pickpack.model.Evento;

class ConferenceQueryListener implements SearchView.OnQueryTextListener {

  final ConferenceListFragment fragment;

  ConferenceQueryListener(ConferenceListFragment list) {
    fragment = list;
  }

  @Override
  public boolean onQueryTextChange(String newText) {

    // Escape single quotes for the SQL literal
    fragment.searchText = newText.replace("'", "''");

    // For "ab" the clause is and (Nombre like '%ab%' or descripcion like '%ab%'). It is appended
    // last, and because it has no ?, dateArgs still lines up with the placeholder in dateFilter.
    String busqueda = "  and (Nombre like '%" + fragment.searchText + "%'  or descripcion like '%"
        + fragment.searchText + "%'  )";

      fragment.conferences = fragment.database.query(Evento.class,
              " where (fkparent<>0 and  fkparent is not null) and evento.eliminado<>1 "
                      + fragment.eventFilter
                      + fragment.dateFilter +  fragment.contactFilter + busqueda,
              " order by fechainicio,orden, " + fragment.orderField, fragment.dateArgs);


    ConferenceListFragment.ConferenceAdapter adapter = fragment.new ConferenceAdapter(fragment.getActivity(),
        R.layout.row_conferencia, fragment.conferences);

    fragment.listView.setAdapter(adapter);

    // true marks the change as handled.
    return true;
  }

  /**
   * Filtering already happens on each change; false leaves submission to the SearchView's default
   * handling.
   */
  @Override
  public boolean onQueryTextSubmit(String query) {

    return false;
  }

}

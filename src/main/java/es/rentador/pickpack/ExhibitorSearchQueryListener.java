/*
 * Filters the exhibitor list on each keystroke through search; true marks the change handled,
 * while submit returns false for default handling.
 */
package es.rentador.pickpack;

import android.support.v7.widget.SearchView;

class ExhibitorSearchQueryListener implements SearchView.OnQueryTextListener {

  final ExhibitorListFragment list;

  ExhibitorSearchQueryListener(ExhibitorListFragment expositoresListado) {
    list = expositoresListado;
  }

  @Override
  public boolean onQueryTextChange(String newText) {

    list.search(newText);

    return true;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    return false;
  }

}

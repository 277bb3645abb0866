/*
 * Resets the exhibitor list when the search box closes by searching for the empty string;
 * returning false keeps the SearchView's default close.
 */
package es.rentador.pickpack;

import android.support.v7.widget.SearchView;

class ExhibitorSearchCloseListener implements SearchView.OnCloseListener {

  final ExhibitorListFragment list;

  ExhibitorSearchCloseListener(ExhibitorListFragment expositoresListado) {
    list = expositoresListado;
  }

  @Override
  public boolean onClose() {
    list.search("");

    return false;
  }
}

package es.rentador.pickpack;

import android.support.v7.widget.SearchView;

class SpeakerCloseListener implements SearchView.OnCloseListener {

  final ExhibitorListFragment list;

  SpeakerCloseListener(ExhibitorListFragment expositoresListado) {
    list = expositoresListado;
  }

  /**
   * An empty query restores the full list. false lets SearchView close normally.
   */
  @Override
  public boolean onClose() {
    list.search("");

    return false;
  }
}

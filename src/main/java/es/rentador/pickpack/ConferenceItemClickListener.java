/*
 * Opens the detail fragment for a tapped conference and locks the drawer while the detail is
 * shown.
 */
package es.rentador.pickpack;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;

class ConferenceItemClickListener implements AdapterView.OnItemClickListener {

  final ConferenceListFragment fragment;

  ConferenceItemClickListener(ConferenceListFragment list) {
    fragment = list;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    ((MainActivity) fragment.getActivity()).lockDrawer();

    // position indexes fragment.conferences, which every requery replaces together with the
    // adapter, so the two stay in step.
    ConferenciaFragment newFragment = ConferenciaFragment.newInstance(fragment.conferences
        .get(position));
    // Adding rather than replacing keeps the list underneath; the back stack entry lets Back pop
    // the detail and return to the list.
    FragmentManager fm = fragment.getActivity().getSupportFragmentManager();

    // Agrega el fragmento a la pila de fragmentos
    fm.beginTransaction().add(R.id.container, newFragment, "fichaconferencia")
        .addToBackStack("fichaconferencia").commit();
  }

}

/*
 * Opens a conference list for a fixed date and filter when a view on the home fragment is clicked.
 * The list is stacked over R.id.container on the back stack, so Back returns to the home screen.
 */
package es.rentador.pickpack;

import android.view.View;

import java.util.Date;

class ConferenceNowClickListener implements android.view.View.OnClickListener {
    final InicioFragment fragment;
    final Date date;
    final String filter;

    ConferenceNowClickListener(InicioFragment inicioFragment, Date date, String filter) {
        super();
        fragment = inicioFragment;
        this.date = date;
        this.filter = filter;
    }

    @Override
    public void onClick(View view) {
        ConferenceListFragment conferenceListFragment = ConferenceListFragment.forDay(date, "", false, filter);
        // ignoreDate is set on the new instance before the transaction that adds it is committed.
        conferenceListFragment.ignoreDate = true;
        fragment.getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, conferenceListFragment, "conferencias_ahora").addToBackStack("conferenias_ahora").commit();
    }
}

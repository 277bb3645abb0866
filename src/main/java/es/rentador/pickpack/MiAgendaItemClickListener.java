/*
 * Opens the detail screen for a tapped agenda row. The row's position picks the entry from the
 * fragment's agendaItems; exhibitor entries open the exhibitor pager, and event entries open the
 * conference sheet after reading the event from the database.
 */
package es.rentador.pickpack;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import es.rentador.pickpack.model.Evento;
import es.rentador.pickpack.model.MiAgenda;
import es.rentador.pickpack.model.MiAgendaExtendida;

import java.util.List;

class MiAgendaItemClickListener implements AdapterView.OnItemClickListener {
    final MiAgendaFragment fragment;

    MiAgendaItemClickListener(MiAgendaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        Fragment detailFragment;
        FragmentManager fm;
        FragmentTransaction ft;
        String tag;

        MiAgenda agenda = fragment.agendaItems.get(position);

        // Exhibitor ids take precedence over event ids. An event id with no matching database row,
        // or a row with both ids at 0, does nothing.
        if (agenda.IdExpositor > 0) {
            fm = fragment.getActivity().getSupportFragmentManager();
            detailFragment = ExpositorViewPagerFragment.newInstanceById(fragment.getActivity(), agenda.IdExpositor);

            tag = "expositor";
            ft = fm.beginTransaction();
        } else if (agenda.IdEvent > 0) {
            List<Evento> eventos = fragment.dbHelper.query(Evento.class, " where idevent=" + agenda.IdEvent, "");
            if (eventos.size() > 0) {
                fm = fragment.getActivity().getSupportFragmentManager();

                tag = "conferencia";
                detailFragment = ConferenciaFragment.newInstance(eventos.get(0));

                ft = fm.beginTransaction();
            } else
                return;
        } else
            return;

        // The detail is added on top of the agenda rather than replacing it, and placed on the
        // back stack under its tag so Back returns to the list.
        ft.add(R.id.container, detailFragment, tag)
                .addToBackStack(tag)
                .commit();
    }
}

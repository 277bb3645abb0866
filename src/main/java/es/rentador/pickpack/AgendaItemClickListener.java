/*
 * Handles a tap on an appointment row in the agenda list. When the appointment-check flag is off,
 * it opens the destination account's exhibitor profile on top of the list. When the flag is on, it
 * stores the tapped appointment and that row's confirmation views on the fragment.
 */
package es.rentador.pickpack;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

class AgendaItemClickListener implements AdapterView.OnItemClickListener {
	final AgendaFragment agendaFragment;

	AgendaItemClickListener(AgendaFragment agendaFragment) {
		this.agendaFragment = agendaFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MainActivity activity = (MainActivity)agendaFragment.getActivity();
		if (!Config.TIENE_NETWORKING_CHECK_CITAS) {
			// Shows the exhibitor profile; the drawer is locked while it is over the list.
			activity.lockDrawer();
			// The tapped position indexes citas directly, so that list has to stay in step with
			// the rows the adapter shows.
			ExpositorViewPagerFragment fragment = ExpositorViewPagerFragment.newInstanceById(agendaFragment.getActivity(), agendaFragment.citas.get(position).IdCuentaDestino);
			// The profile is added rather than replaced, under the expositor back-stack entry, so
			// Back removes it and the list shows again.
			agendaFragment.getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "expositor").addToBackStack("expositor").commit();
		} else {
			// Guarda la cita seleccionada y las vistas de confirmación.
			agendaFragment.selectedCita = agendaFragment.citas.get(position);
			// These views are looked up inside the tapped row's view, so they belong to that row
			// alone.
			agendaFragment.confirmacionLayout = (LinearLayout) view.findViewById(R.id.llAgendaExpositoresConfirmacion);
			agendaFragment.confirmacionText = (TextView) view.findViewById(R.id.lblAgendaExpositoresConfirmacion);
		}

	}
}

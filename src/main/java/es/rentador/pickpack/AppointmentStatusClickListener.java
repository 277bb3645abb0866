/*
 * Opens the dialog that changes an appointment's status when its status view is tapped. The
 * appointment, its status text and its color view are kept here because EstadoChangeCallback,
 * which is given this listener, updates them once the dialog reports a result.
 */
package es.rentador.pickpack;

import android.view.View;
import android.widget.TextView;

import es.rentador.pickpack.model.CitaExtendida;

class AppointmentStatusClickListener implements View.OnClickListener {
    final CitaExtendida cita;
    final TextView estadoText;
    final TextView colorView;
    final AgendaFragment.AgendaAdapter adapter;

    AppointmentStatusClickListener (AgendaFragment.AgendaAdapter adapter,
                                           CitaExtendida cita,
                                           TextView estadoText, TextView cv) {
        this.adapter = adapter;
        this.cita = cita;
        this.estadoText = estadoText;
        this.colorView = cv;
    }

    @Override public void onClick ( View v ) {
        CambiaCitaDialog dialog = new CambiaCitaDialog (
                adapter.fragment.getActivity(),
                cita.IdCita);

        dialog.setTitle(R.string.cita_con_expositor);
        dialog.setResultListener(new EstadoChangeCallback(this));

        dialog.show();
    }
}

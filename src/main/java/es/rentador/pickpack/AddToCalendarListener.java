/*
 * Opens the device's calendar insert screen, filled in from one appointment, when its view is
 * tapped. The screen gets the start and end instants, a title made of a string resource plus the
 * company name, and a location string. The adapter's fragment supplies the strings and starts the
 * activity.
 */
package es.rentador.pickpack;

import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.widget.Toast;

import es.rentador.pickpack.model.CitaExtendida;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

class AddToCalendarListener implements View.OnClickListener {
    final AgendaFragment.AgendaAdapter adapter;
    final CitaExtendida extendida;

    AddToCalendarListener ( AgendaFragment.AgendaAdapter adapter, CitaExtendida extendida ) {
        this.adapter = adapter;
        this.extendida = extendida;
    }

    @Override public void onClick ( View v ) {
        Calendar beginTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();


        // Se resta el desfase de la zona horaria local a las horas de la cita
        long diff = TimeZone.getDefault().getOffset(extendida.Inicio.getTime());
        // Both ends shift by the offset found at the start time. In UTC+2, for example, 7,200,000
        // ms is taken from Inicio and from Fin alike, so the duration does not change.
        Date inicia = new Date(extendida.Inicio.getTime() - diff);
        Date termina = new Date(extendida.Fin.getTime() - diff);

        beginTime.setTime(inicia);
        endTime.setTime(termina);

        try {
            Intent intent = new Intent(Intent.ACTION_INSERT)
            .setData(Events.CONTENT_URI)
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
            .putExtra(Events.TITLE, adapter.fragment.getString( R.string.cita_con ) + " " + extendida.Empresa)
            .putExtra(Events.EVENT_LOCATION, adapter.fragment.getString( R.string.evento_nombre ));
            adapter.fragment.startActivity(intent);
        } catch(Exception ex) {
            // startActivity throws when no app handles the insert intent, and the user then sees a
            // short toast instead of a crash.
            Toast.makeText(adapter.fragment.getActivity(), adapter.fragment.getString(R.string.error_abrir_google_calendar), Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Records a saved matchmaking check on the agenda. It shows the confirmation panel, adds a line
 * with the check's day, time and notes to the confirmation text, and files the check under its
 * appointment id in the fragment's checksByCita map.
 */
package es.rentador.pickpack;

import android.view.View;

import es.rentador.pickpack.model.networking.MatchMakingCheck;
import es.rentador.pickpack.networking.CitaCheckDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

class MatchMakingCallback implements CitaCheckDialog.CitaCheckListener {
    final AgendaFragment owner;

    MatchMakingCallback ( AgendaFragment owner ) {
        this.owner = owner;
    }

    @Override public void onCheckFailed () {

    }

    @Override public void onCheckSaved ( MatchMakingCheck check ) {
        // If the panel views do not exist yet, the check is neither shown nor stored.
        if ( owner.confirmacionLayout == null || owner.confirmacionText == null ) {
            return;
        }

        owner.confirmacionLayout.setVisibility(View.VISIBLE);

        // The check's time is not shifted yet: the day is formatted in the device zone, like the hour.
        SimpleDateFormat dd = new SimpleDateFormat("dd/MM/yyyy");
        dd.setTimeZone(TimeZone.getDefault());
        String txt = owner.confirmacionText.getText().toString();
        // %02d pads hours and minutes, so 9:05 appears as 09:05, followed by "->", the notes and a
        // newline.
        txt+= dd.format(check.Fecha) + " " + String.format("%02d", check.Fecha.getHours()) + ":" + String.format("%02d", check.Fecha.getMinutes()) + "->" + check.Notas + "\n";
        owner.confirmacionText.setText(txt);

        long dif = TimeZone.getDefault().getOffset ( check.Fecha.getTime() );
        // The stored check then moves forward by the device offset, 7,200,000 ms in UTC+2 for
        // example, after the text has been built.
        check.Fecha = new Date ( check.Fecha.getTime()+dif );

        if ( !owner.checksByCita.containsKey(check.IdCita) ) owner.checksByCita.put ( check.IdCita, new ArrayList<MatchMakingCheck>() );
        owner.checksByCita.get(check.IdCita).add ( check );
    }
}

/*
 * Saves a reminder for the conference fragment's event. It combines the day chosen in the spinner
 * with the time picker's hour and minute, then replaces the event's MiAgenda row with that
 * timestamp. If the checkbox is ticked, it also asks a calendar app to create a matching event.
 * Finally it closes the dialog and ticks the fragment's agenda checkbox.
 */
package es.rentador.pickpack;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

class SetReminderClickListener implements View.OnClickListener {
    final CitaDialogListener outer;

    final Spinner spinner;
    /**
     * Dates in the same order as the spinner's items, so a spinner position indexes this list.
     */
    final List dates;
    final TimePicker timePicker;
    final CheckBox checkBox;
    final Dialog dialog;

    SetReminderClickListener(CitaDialogListener outer, Spinner spinner, List dates, TimePicker timePicker, CheckBox checkBox, Dialog dialog) {
        this.outer = outer;
        this.spinner = spinner;
        this.dates = dates;
        this.timePicker = timePicker;
        this.checkBox = checkBox;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        int idx = spinner.getSelectedItemPosition();
        // A selected position past the end of dates would throw, so the spinner must not hold more
        // entries than the list.
        Date d = (Date) dates.get(idx);
        // The day comes from the chosen date and the hour and minute from the picker; seconds and
        // milliseconds keep the date's values. Example: a day stored at 00:00 with the picker at
        // 16:30 gives 16:30 on that day.
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        SQLiteDatabase database = outer.conferenciaFragment.dbHelper.getDatabase();
        // Delete then insert leaves exactly one MiAgenda row for the event; FechaHora is stored as
        // epoch milliseconds.
        database.execSQL("delete from MiAgenda where idevent=" + Integer.toString(outer.conferenciaFragment.event.IdEvent));
        database.execSQL("insert into MiAgenda (idevent,FechaHora) values (" + Integer.toString(outer.conferenciaFragment.event.IdEvent) + "," + cal.getTime().getTime() + ")");
        if (checkBox.isChecked()) {
            try {
                // Begin and end are the same instant, so the calendar entry has no length; the
                // location text is the evento_nombre string.
                Intent i = new Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis())
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getTimeInMillis())
                        .putExtra(CalendarContract.Events.TITLE, outer.conferenciaFragment.event.Nombre)
                        .putExtra(CalendarContract.Events.EVENT_LOCATION, outer.conferenciaFragment.getString(R.string.evento_nombre));
                outer.conferenciaFragment.startActivity(i);
            } catch (Exception e) {
                Toast.makeText(outer.conferenciaFragment.getActivity(), outer.conferenciaFragment.getString(R.string.error_abrir_google_calendar), Toast.LENGTH_SHORT).show();
            }
        }
        dialog.dismiss();
        // Runs after the database write, so the ticked box reflects a saved reminder.
        outer.conferenciaFragment.agendaCheckBox.setChecked(true);
    }
}

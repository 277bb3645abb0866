/*
 * Handles the save button of the appointment dialog. It combines the day picked in a spinner with
 * the hour and minute from a time picker and stores that moment as the single MiAgenda row for the
 * fragment's exhibitor. If the checkbox is ticked, it also asks the device calendar to insert an
 * event. It then closes the dialog and ticks the fragment's agenda checkbox.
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

class CalendarSaveClickListener implements View.OnClickListener {
	final Spinner daySpinner;
	/**
	 * Raw list read by the spinner's selected position, so its order must match the spinner's
	 * items.
	 */
	final List dates;
	final TimePicker timePicker;
	final CheckBox addToCalendar;
	final Dialog dialog;
	final AppointmentClickListener owner;

	CalendarSaveClickListener(AppointmentClickListener owner, Spinner daySpinner, List<Date> dates, TimePicker timePicker, CheckBox addToCalendar, Dialog dialog) {
		this.owner = owner;
		this.daySpinner = daySpinner;
		this.dates = dates;
		this.timePicker = timePicker;
		this.addToCalendar = addToCalendar;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View arg0) {
		int selectedPos = daySpinner.getSelectedItemPosition();
		Date selectedDate = (Date) dates.get(selectedPos);
		Calendar calendar = Calendar.getInstance();
		// The date's day, seconds and milliseconds are kept and only hour and minute are replaced,
		// e.g. a date at 00:00 with the picker at 16:30 gives that day at 16:30.
		calendar.setTime(selectedDate);
		calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
		calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
		SQLiteDatabase db = owner.fragment.dbHelper.getDatabase();
		// Deleting before inserting keeps at most one stored appointment per exhibitor, so saving
		// again replaces the earlier time.
		db.execSQL("delete from MiAgenda where idexpositor="+Integer.toString(owner.fragment.expositor.IdExpositor));
		// FechaHora is stored as milliseconds since the epoch.
		db.execSQL("insert into MiAgenda (idexpositor,FechaHora) values ("+Integer.toString(owner.fragment.expositor.IdExpositor)+","+Long.toString(calendar.getTime().getTime())+")");
		if (addToCalendar.isChecked()) {
			try {
				// Begin and end are the same instant, so the event has no length; ACTION_INSERT
				// opens the calendar app's editor prefilled rather than writing the event itself.
				Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI).putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendar.getTimeInMillis()).putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendar.getTimeInMillis()).putExtra(CalendarContract.Events.TITLE,
						owner.fragment.expositor.NombreComercial).putExtra(CalendarContract.Events.EVENT_LOCATION, owner.fragment.getString(R.string.evento_nombre));
				owner.fragment.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(owner.fragment.getActivity(), owner.fragment.getString(R.string.error_abrir_google_calendar), Toast.LENGTH_SHORT).show();
			}
		}
		dialog.dismiss();
		owner.fragment.agendaCheck.setChecked(true);
	}
}

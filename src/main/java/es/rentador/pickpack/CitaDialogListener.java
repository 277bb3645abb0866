/*
 * Builds and shows a dialog for setting an event reminder when a checkbox is clicked. The day
 * spinner and time picker start from the event's start time. If the event already has a row in
 * Miagenda, its stored time replaces those values. The day spinner shows labels from one AppUtils
 * list, while its selection index is found in a second list of dates, so position i of each list
 * must be the same day. Accept, delete and cancel actions go to separate listener objects that
 * receive this listener and the dialog.
 */
package es.rentador.pickpack;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

class CitaDialogListener implements View.OnClickListener {
	final	ConferenciaFragment conferenciaFragment;
	
	CitaDialogListener(ConferenciaFragment conferenciaFragment) {
		this.conferenciaFragment = conferenciaFragment;
	}

	@Override
	public void onClick(View v) {
		// The listener must be attached to a CheckBox, otherwise this cast throws
		// ClassCastException.
		final CheckBox mychk = (CheckBox) v;
		final Dialog myDialog = new Dialog(conferenciaFragment.getActivity());
		myDialog.setContentView(R.layout.dialog_cita);
		myDialog.setTitle(conferenciaFragment.getString(R.string.guardar_en_mi_agenda));
		final Spinner spnDialogoDias = (Spinner) myDialog
				.findViewById(R.id.spnDialogoDias);
		final TimePicker tpDialogoHora = (TimePicker) myDialog
				.findViewById(R.id.tpDialogoHora);
		final CheckBox chkDialogoAddCalendar = (CheckBox) myDialog
				.findViewById(R.id.chkDialogoAddCalendar);
		final Button btnDialogoAceptar = (Button) myDialog
				.findViewById(R.id.btnDialogoAceptar);
		final Button btnDialogoEliminar = (Button) myDialog
				.findViewById(R.id.btnDialogoEliminar);
		
		// The calendar checkbox is switched to visible from Ice Cream Sandwich up; on older
		// versions it keeps the visibility set in the layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			chkDialogoAddCalendar.setVisibility(View.VISIBLE);	
		}

		final List<String> listaTextoDias = AppUtils
				.getDatesAsStrings("dd MMMM");
		final List<Date> listaDias = AppUtils.getEventDates();

		// This requires the fragment's activity to be a MainActivity with a support action bar;
		// spinner rows are inflated with that bar's themed context.
		final Context mpContext = ((MainActivity) conferenciaFragment.getActivity())
				.getSupportActionBar().getThemedContext();
		ArrayAdapter<String> miAdaptador = new ArrayAdapter<String>(
				mpContext, R.layout.simple_dropdown_item_1line,
				listaTextoDias);
		spnDialogoDias.setAdapter(miAdaptador);

		tpDialogoHora.setIs24HourView(true);

		Calendar mycal = Calendar.getInstance();
		mycal.setTime(conferenciaFragment.event.FechaInicio);

		// Recorrer el array de días
		// Por defecto, seleccionar el primer día
		int indexDia = 0;
		// Only DAY_OF_YEAR is compared, not the year, and the last matching date wins; if no date
		// matches, the first day stays selected.
		for (int i = 0; i < listaDias.size(); i++) {
			Calendar auxCal = Calendar.getInstance();
			auxCal.setTime(listaDias.get(i));
			if (mycal.get(Calendar.DAY_OF_YEAR) == auxCal
					.get(Calendar.DAY_OF_YEAR)) {
				indexDia = i;
			}
		}

		spnDialogoDias.setSelection(indexDia);

		// Obtener la hora
		final long offset = TimeZone.getDefault().getOffset(
				mycal.getTimeInMillis())
				/ (1000 * 60 * 60);
		// The zone offset is taken at the event's instant and truncated to whole hours, then
		// subtracted from the local hour; e.g. in UTC+1 a 10:30 start shows as 9:30, and an offset
		// of 19,800,000 ms becomes 5.
		tpDialogoHora.setCurrentHour(mycal.get(Calendar.HOUR_OF_DAY)
				- (int) offset);
		tpDialogoHora.setCurrentMinute(mycal.get(Calendar.MINUTE));

		List<Long> listaFechaHoraRecordatorio = conferenciaFragment.dbHelper.queryColumn(
				Long.class,
				"select fechahora from Miagenda where idevent="
						+ conferenciaFragment.event.IdEvent);
		// Only the first stored fechahora (epoch millis) is used, and its local hour and minute
		// are shown without the offset subtraction applied above.
		if (listaFechaHoraRecordatorio.size() > 0) {
			Long valor = listaFechaHoraRecordatorio.get(0);
			Calendar recordatorioCal = Calendar.getInstance();
			recordatorioCal.setTime(new Date(valor));

			// Recorrer el array de días
			for (int i = 0; i < listaDias.size(); i++) {
				Calendar auxCal = Calendar.getInstance();
				auxCal.setTime(listaDias.get(i));
				if (recordatorioCal.get(Calendar.DAY_OF_YEAR) == auxCal
						.get(Calendar.DAY_OF_YEAR)) {
					indexDia = i;
				}
			}

			spnDialogoDias.setSelection(indexDia);

			// Obtener la hora
			tpDialogoHora.setCurrentHour(recordatorioCal
					.get(Calendar.HOUR_OF_DAY));
			tpDialogoHora
					.setCurrentMinute(recordatorioCal.get(Calendar.MINUTE));
		}

		// The accept listener gets the widgets and the date list rather than their values, so it
		// reads the user's final choices when clicked.
		btnDialogoAceptar.setOnClickListener(new SetReminderClickListener(this,
				spnDialogoDias, listaDias, tpDialogoHora, chkDialogoAddCalendar, myDialog));
		
		btnDialogoEliminar.setOnClickListener(new DeleteReminderClickListener(this, myDialog));

		myDialog.setOnCancelListener(new CancelCheckListener(this));

		myDialog.show();
	}
}

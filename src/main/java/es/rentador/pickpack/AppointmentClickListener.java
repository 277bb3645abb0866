/*
 * Handles a tap on the exhibitor's agenda checkbox by opening an appointment dialog. When
 * Config.AGENDA_EXPOSITORES is set, it shows a CitaDialog. Before that it needs a networking login
 * or an associated accreditation, and if either is missing it undoes the tap. With the flag off,
 * it builds a local day-and-time picker dialog, prefilled from any saved Miagenda row. Save,
 * delete and cancel handling go to helper listeners that each receive this object, which is how
 * they reach the shared fragment and its views.
 */
package es.rentador.pickpack;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import es.rentador.pickpack.networking.LoginActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

class AppointmentClickListener implements android.view.View.OnClickListener {

	/**
	 * Gives onClick the exhibitor, agenda checkbox, database helper and host activity;
	 * CancelUncheckListener also reaches the checkbox through this field.
	 */
	final ExpositorFichaFragment fragment;

	AppointmentClickListener(ExpositorFichaFragment expositorFichaFragment) {
		fragment = expositorFichaFragment;
	}

	@Override
	public void onClick(View view) {

		// The view is cast without a check, so this listener must only be attached to a CheckBox.
		CheckBox checkbox = (CheckBox) view;

		if (Config.AGENDA_EXPOSITORES) {
			Dialog citaDialog;
			if (Config.TIENE_NETWORKING) {
				if (Config.ID_PERFIL_NETWORKING == 0) {
					// The tap has already flipped the checkbox, so flipping it back keeps the old
					// state while the user is sent to log in; the early return skips the dialog.
					checkbox.setChecked(!checkbox.isChecked());
					Toast.makeText(fragment.getActivity(),
							fragment.getString(R.string.need_login), Toast.LENGTH_LONG)
							.show();

					Intent loginIntent;
					loginIntent = new Intent(fragment.getActivity(),
							LoginActivity.class);

					fragment.startActivity(loginIntent);
					return;
				}
				citaDialog = new CitaDialog(fragment.getActivity(),
						fragment.expositor.IdExpositor);
				citaDialog.setTitle(R.string.cita_con_expositor);
				// The networking case uses its own cancel and result listeners, which differ from
				// those of the accreditation case below.
				citaDialog
						.setOnCancelListener(new NetworkingAppointmentCancelListener(this));
				((CitaDialog) citaDialog)
						.setListener(new NetworkingAppointmentCallback(this));

			} else {
				// An appointment needs an associated accreditation
				if (Config.rentadorCode.trim().equals("")||Config.email.trim().equals("")) {
					// A rentadorCode or email that is blank after trimming counts as missing. The
					// agenda checkbox is flipped back, and an alert offers to associate an
					// accreditation: Aceptar runs AsociarAcreditacionListener and Cancelar only
					// closes the alert.
					fragment.agendaCheck.setChecked(!fragment.agendaCheck
							.isChecked());
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							fragment.getActivity());
					alertDialogBuilder.setTitle(fragment
							.getString(R.string.cita_con_expositor));
					alertDialogBuilder.setMessage(R.string.necesita_asociar_Acreditacion);
					alertDialogBuilder.setPositiveButton(fragment
							.getString(R.string.aceptar), new AsociarAcreditacionListener(this));
					alertDialogBuilder.setNegativeButton(fragment.getString(R.string.cancelar), null);
					alertDialogBuilder.show();
					return;
				}

				citaDialog = new CitaDialog(fragment.getActivity(),
						fragment.expositor.IdExpositor);
				citaDialog.setTitle(R.string.cita_con_expositor);
				citaDialog
						.setOnCancelListener(new CheckBoxCancelListener(this));

				((CitaDialog) citaDialog)
						.setListener(new ExpositorCheckCallback(this));

			}
			// Both agenda branches end here, so the local picker dialog below is built only when
			// Config.AGENDA_EXPOSITORES is false.
			citaDialog.show();
			return;
		}

		Dialog calendarDialog = new Dialog(fragment.getActivity());
		calendarDialog.setContentView(R.layout.dialog_cita);
		calendarDialog.setTitle(fragment.getString(R.string.cita_con_expositor));
		Spinner spinner = (Spinner) calendarDialog
				.findViewById(R.id.spnDialogoDias);
		TimePicker timePicker = (TimePicker) calendarDialog
				.findViewById(R.id.tpDialogoHora);
		CheckBox chkCalendar = (CheckBox) calendarDialog
				.findViewById(R.id.chkDialogoAddCalendar);
		Button btnAceptar = (Button) calendarDialog
				.findViewById(R.id.btnDialogoAceptar);
		Button btnEliminar = (Button) calendarDialog
				.findViewById(R.id.btnDialogoEliminar);
		// The add-to-calendar checkbox is made visible only on API 14 or later.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			chkCalendar.setVisibility(View.VISIBLE);

		List dayLabels;
		List eventDates;
		int dayWithEvent;
		int eventMinute;
		int eventHour;
		// The code treats these lists as parallel: spinner position k shows label k and is matched
		// against date k, so both must share order and length.
		dayLabels = AppUtils.getDatesAsStrings("dd MMMM");
		eventDates = AppUtils.getEventDates();

		// The cast requires the host to be MainActivity, and the action bar's themed context
		// styles the day dropdown.
		Context c = ((MainActivity) fragment.getActivity()).getSupportActionBar().getThemedContext();
		spinner.setAdapter(new ArrayAdapter(c,
				R.layout.simple_dropdown_item_1line, dayLabels));
		timePicker.setIs24HourView(true);

		// Preselect the day and time of an existing appointment
		List savedTimes = fragment.dbHelper.queryColumn(Long.class,
				"select fechahora from Miagenda where idexpositor="
						+ fragment.expositor.IdExpositor);
		// Only the first fechahora returned is used, read as milliseconds for a Date. With no row,
		// the spinner and picker keep their defaults.
		if (savedTimes.size() > 0) {

			Long time = (Long) savedTimes.get(0);

			Calendar calendarTime = Calendar.getInstance();
			calendarTime.setTime(new Date(time));

			dayWithEvent = 0;

			// Days are matched by DAY_OF_YEAR alone, ignoring the year, and a later match
			// overwrites an earlier one; with no match, index 0 stays. For example, a saved time
			// of 10:30 on the day of eventDates.get(1) selects spinner position 1 and sets the
			// picker to 10 and 30.
			for (int k = 0; k < eventDates.size(); k++) {
				Calendar calDia = Calendar.getInstance();
				calDia.setTime((Date) eventDates.get(k));
				if (calendarTime.get(Calendar.DAY_OF_YEAR) == calDia
						.get(Calendar.DAY_OF_YEAR))
					dayWithEvent = k;
			}
			spinner.setSelection(dayWithEvent);

			eventHour = calendarTime.get(Calendar.HOUR_OF_DAY);
			eventMinute = calendarTime.get(Calendar.MINUTE);
			timePicker.setCurrentHour(eventHour);
			timePicker.setCurrentMinute(eventMinute);

		}

		// The save listener receives the live widgets and the dialog rather than values, so it
		// reads the user's final choice at click time.
		btnAceptar
				.setOnClickListener(new CalendarSaveClickListener(
						this, spinner, eventDates, timePicker,
						chkCalendar, calendarDialog)
						);

		btnEliminar.setOnClickListener(new DeleteAgendaClickListener(this,
				calendarDialog));

		// Cancelling the local dialog goes through CancelUncheckListener, which flips the
		// fragment's agenda checkbox.
		calendarDialog.setOnCancelListener(new CancelUncheckListener(this));
		calendarDialog.show();
	}
}

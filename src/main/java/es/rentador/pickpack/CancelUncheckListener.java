/*
 * Reverts the fragment's agenda checkbox when an appointment dialog is cancelled, by inverting its
 * current checked state through the fragment held by the given AppointmentClickListener.
 */
package es.rentador.pickpack;

import android.content.DialogInterface;

class CancelUncheckListener implements DialogInterface.OnCancelListener {
	final AppointmentClickListener listener;
	
	CancelUncheckListener(AppointmentClickListener appointmentClickListener)
	{
		listener = appointmentClickListener;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		listener.fragment.agendaCheck.setChecked(!listener.fragment.agendaCheck.isChecked());
	}
}

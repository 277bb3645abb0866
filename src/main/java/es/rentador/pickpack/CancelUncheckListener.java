package es.rentador.pickpack;

import android.content.DialogInterface;

class CancelUncheckListener implements DialogInterface.OnCancelListener {
	final AppointmentClickListener listener;
	
	CancelUncheckListener(AppointmentClickListener appointmentclicklistener)
	{
		listener = appointmentclicklistener;
	}

	@Override
	public void onCancel(DialogInterface dialoginterface)
	{
		listener.fragment.agendaCheck.setChecked(!listener.fragment.agendaCheck.isChecked());
	}
}

/*
 * Inverts the fragment's agenda checkbox when the dialog it listens to is cancelled.
 */
package es.rentador.pickpack;

import android.content.DialogInterface;

class CheckBoxCancelListener implements DialogInterface.OnCancelListener {
	final AppointmentClickListener owner;

	CheckBoxCancelListener(AppointmentClickListener ref) {
		owner = ref;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.fragment.agendaCheck.setChecked(!owner.fragment.agendaCheck.isChecked());
	}
}

package es.rentador.pickpack;

import android.content.DialogInterface;

/**
 * Cancelling the dialog flips the agenda checkbox to the opposite of its current state.
 */
class CheckBoxCancelListener implements DialogInterface.OnCancelListener {
	final AppointmentClickListener _ref;

	CheckBoxCancelListener(AppointmentClickListener ref) {
		_ref = ref;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		_ref.fragment.agendaCheck.setChecked(!_ref.fragment.agendaCheck.isChecked());
	}
}

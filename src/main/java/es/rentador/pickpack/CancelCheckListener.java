/*
 * When the dialog is cancelled, inverts the conference fragment's agenda checkbox, reversing
 * whatever state it held at that moment.
 */
package es.rentador.pickpack;

import android.content.DialogInterface;

class CancelCheckListener implements DialogInterface.OnCancelListener {
    final CitaDialogListener outer;

    CancelCheckListener(CitaDialogListener outer) {
        this.outer = outer;
    }

    @Override
    public void onCancel(DialogInterface di) {
        outer.conferenciaFragment.agendaCheckBox.setChecked(!outer.conferenciaFragment.agendaCheckBox.isChecked());
    }
}

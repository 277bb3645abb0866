/*
 * Removes the current event from the local MiAgenda table, unchecks the fragment's agenda checkbox
 * to match, and closes the dialog.
 */
package es.rentador.pickpack;

import android.app.Dialog;
import android.view.View;

class DeleteReminderClickListener implements View.OnClickListener {
    final CitaDialogListener outer;
    final Dialog dialog;

    DeleteReminderClickListener(CitaDialogListener outer, Dialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Deleting by idevent removes every agenda row for this event; if there are none, the
        // table is unchanged.
        outer.conferenciaFragment.dbHelper.getDatabase().execSQL("delete from MiAgenda where idevent=" + Integer.toString(outer.conferenciaFragment.event.IdEvent));
        outer.conferenciaFragment.agendaCheckBox.setChecked(false);
        dialog.dismiss();
    }
}

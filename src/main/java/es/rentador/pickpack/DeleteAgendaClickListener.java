/*
 * Removes the exhibitor's stored MiAgenda appointment, unticks the fragment's agenda checkbox and
 * closes the dialog.
 */
package es.rentador.pickpack;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

class DeleteAgendaClickListener implements View.OnClickListener {
	final Dialog dialog;
	final AppointmentClickListener owner;

	DeleteAgendaClickListener(AppointmentClickListener ref,Dialog dialog) {
		this.owner = ref;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View arg0) {
		SQLiteDatabase db = owner.fragment.dbHelper.getDatabase();
		// Deletes every row for this exhibitor; with none stored nothing changes and the box is
		// still unticked.
		db.execSQL("delete from MiAgenda where idexpositor="+Integer.toString(owner.fragment.expositor.IdExpositor));
		owner.fragment.agendaCheck.setChecked(false);
		dialog.dismiss();
	}
}

/*
 * Closes the notice dialog shown by the exhibitor agenda fragment and, if the checkbox is ticked,
 * stores the no_mostrar_mensaje_citas flag as true.
 */
package es.rentador.pickpack;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

class DontShowAgainClickListener implements android.view.View.OnClickListener {
    final AgendaExpositoresFragment fragment;
    final CheckBox checkBox;
    final Dialog dialog;
    final SharedPreferences preferences;

    DontShowAgainClickListener(AgendaExpositoresFragment agendaExpositoresFragment, CheckBox checkbox, SharedPreferences sharedPreferences, Dialog dialog) {
        super();
        fragment = agendaExpositoresFragment;
        checkBox = checkbox;
        preferences = sharedPreferences;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The flag is only ever set to true here; leaving the box unticked does not clear an
        // earlier true. commit() writes the change synchronously.
        if (checkBox.isChecked())
            preferences.edit().putBoolean("no_mostrar_mensaje_citas", true).commit();
        dialog.dismiss();
    }
}

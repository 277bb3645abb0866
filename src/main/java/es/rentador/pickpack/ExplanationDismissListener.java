/*
 * Closes the conference help dialog. If its checkbox is ticked, it first commits true to the
 * no_mostrar_explicacion_conferencias preference.
 */
package es.rentador.pickpack;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

class ExplanationDismissListener implements View.OnClickListener {
  final ConferenciaFragment parent;
  final CheckBox checkBox;
  final SharedPreferences preferences;
  final Dialog dialog;

  ExplanationDismissListener(ConferenciaFragment parent, CheckBox checkBox, SharedPreferences preferences, Dialog dialog) {
    this.parent = parent;
    this.checkBox = checkBox;
    this.preferences = preferences;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
      if (this.checkBox.isChecked()) {
          // Establece en preferencias la no visualización de la ayuda la primera vez
          preferences.edit().putBoolean("no_mostrar_explicacion_conferencias", true).commit();
      }
      // The dialog closes whether or not the box is ticked; an unticked box leaves any flag saved
      // earlier untouched.
      dialog.dismiss();
  }
}

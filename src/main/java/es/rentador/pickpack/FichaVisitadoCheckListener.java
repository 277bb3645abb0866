/*
 * Saves an exhibitor's visited flag when its checkbox is clicked. It updates the model and mirrors
 * the state to the list row checkbox when present. It then deletes the stored row and reinserts it
 * only if checked, so expositorvisitado holds at most one row per exhibitor. Unchecking leaves
 * none.
 */
package es.rentador.pickpack;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;

class FichaVisitadoCheckListener implements View.OnClickListener {

  final ExpositorFichaFragment ficha;

  FichaVisitadoCheckListener(ExpositorFichaFragment fichaFragment) {
    ficha = fichaFragment;
  }

  @Override
  public void onClick(View v) {

    CheckBox cb = (CheckBox) v;
    ficha.expositor.EsVisitado = cb.isChecked();

    // rowVisitedCheck may be null when no list row is linked; the model and database are updated
    // either way.
    if (ficha.rowVisitedCheck != null) {
      ficha.rowVisitedCheck.setChecked(cb.isChecked());
    }

    SQLiteDatabase database = ficha.dbHelper.getDatabase();

    database.execSQL("delete from expositorvisitado where idexpositor="
        + Integer.toString(ficha.expositor.IdExpositor));

    if (cb.isChecked()) {
      // Guardamos el expositor como visitado
      database.execSQL("insert into expositorvisitado (idexpositor) values ("
          + Integer.toString(ficha.expositor.IdExpositor) + ")");
    }
  }

}

package es.rentador.pickpack;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;

/**
 * Keeps the visited flag in step across the model, the mirrored checkbox and the expositorvisitado
 * table.
 */
class FichaVisitadoCheckListener implements View.OnClickListener {

  final ExpositorFichaFragment speaker;

  FichaVisitadoCheckListener(ExpositorFichaFragment first) {
    speaker = first;
  }

  @Override
  public void onClick(View v) {

    CheckBox cb = (CheckBox) v;
    speaker.expositor.EsVisitado = cb.isChecked();

    if (speaker.secondaryCheck != null) {
      speaker.secondaryCheck.setChecked(cb.isChecked());
    }

    SQLiteDatabase database = speaker.dbHelper.getDatabase();

    // Deleting first, then inserting only when checked, leaves at most one row per exhibitor.
    database.execSQL("delete from expositorvisitado where idexpositor="
        + Integer.toString(speaker.expositor.IdExpositor));

    if (cb.isChecked()) {
      // Guardamos el expositor como visitado
      database.execSQL("insert into expositorvisitado (idexpositor) values ("
          + Integer.toString(speaker.expositor.IdExpositor) + ")");
    }
  }

}

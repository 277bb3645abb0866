/*
 * Saves a tap on the visited checkbox. The exhibitor's in-memory flag follows the box, and its row
 * in expositorvisitado is rewritten to match.
 */
package es.rentador.pickpack;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;

import es.rentador.pickpack.model.ExpositorExtendido;
import es.rentador.pickpack.model.PickpackDbHelper;

/**
 * Keeps an exhibitor list row's visited flag in step with the expositorvisitado table.
 */
class VisitadoCheckListener implements View.OnClickListener {

  final ExpositorExtendido expositor;

  VisitadoCheckListener(ExhibitorListFragment.ExpositorAdapter adapter, ExpositorExtendido expositor) {
    this.expositor = expositor;
  }

  @Override
  public void onClick(View v) {
    CheckBox cb = (CheckBox) v;
    expositor.EsVisitado = cb.isChecked();

    SQLiteDatabase database = new PickpackDbHelper(v.getContext()).getDatabase();
    // Deleting first keeps at most one row per exhibitor: checking again adds no duplicate, and
    // unchecking leaves no row.
    database.execSQL("delete from expositorvisitado where idexpositor=?", new Object[]{expositor.IdExpositor});
    if (cb.isChecked()) {
      database.execSQL("insert into expositorvisitado (idexpositor) values (?)", new Object[]{expositor.IdExpositor});
    }
  }
}

/*
 * Each exhibitor list row gets its own listener holding that row's exhibitor, and a tap updates
 * both that object and its database row.
 */
package es.rentador.pickpack;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;

import es.rentador.pickpack.model.ExpositorExtendido;
import es.rentador.pickpack.model.PickpackDbHelper;

/**
 * Keeps an exhibitor list row's favourite flag in step with the expositorfavorito table.
 */
class FavoritoCheckListener implements View.OnClickListener {

  final ExpositorExtendido expositor;

  FavoritoCheckListener(ExhibitorListFragment.ExpositorAdapter adapter, ExpositorExtendido expositor) {
    this.expositor = expositor;
  }

  @Override
  public void onClick(View v) {
    CheckBox cb = (CheckBox) v;
    // By the time onClick runs the checkbox has already toggled, so isChecked is the new state.
    expositor.EsFavorito = cb.isChecked();

    // Each tap builds a new helper from the tapped view's context.
    SQLiteDatabase database = new PickpackDbHelper(v.getContext()).getDatabase();
    // Deleting first, then inserting only when checked, leaves at most one row per exhibitor. The
    // id is bound as a parameter.
    database.execSQL("delete from expositorfavorito where idexpositor=?", new Object[]{expositor.IdExpositor});
    if (cb.isChecked()) {
      database.execSQL("insert into expositorfavorito (idexpositor) values (?)", new Object[]{expositor.IdExpositor});
    }
  }
}

/*
 * Saves an exhibitor's favourite flag when its checkbox is clicked. It updates the model and
 * mirrors the state to the list row checkbox when one exists. It then deletes any stored row and
 * inserts one only if checked. For id 12, checking leaves one row with idexpositor 12, and
 * unchecking leaves none.
 */
package es.rentador.pickpack;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;

class FichaFavoritoCheckListener implements View.OnClickListener {

  final ExpositorFichaFragment ficha;

  FichaFavoritoCheckListener(ExpositorFichaFragment fichaFragment) {
    ficha = fichaFragment;
  }

  @Override
  public void onClick(View v) {

    CheckBox cb = (CheckBox) v;
    ficha.expositor.EsFavorito = cb.isChecked();

    // rowFavoriteCheck may be null when no list row is linked; the model and database are updated
    // either way.
    if (ficha.rowFavoriteCheck != null) {
      ficha.rowFavoriteCheck.setChecked(cb.isChecked());
    }

    SQLiteDatabase database = ficha.dbHelper.getDatabase();

    database.execSQL("delete from expositorfavorito where idexpositor="
        + Integer.toString(ficha.expositor.IdExpositor));

    if (cb.isChecked()) {
      // Guardamos el expositor como favorito
      database.execSQL("insert into expositorfavorito (idexpositor) values ("
          + Integer.toString(ficha.expositor.IdExpositor) + ")");
    }
  }

}

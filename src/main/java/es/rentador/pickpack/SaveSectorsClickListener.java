/*
 * Saves the sectors checked in the selection activity's list as the stored favourites, replacing
 * any saved before, and then closes the activity.
 */
package es.rentador.pickpack;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Toast;

import es.rentador.pickpack.model.SectorFavorito;

class SaveSectorsClickListener implements View.OnClickListener {

    final SeleccionSectorActivity activity;

    SaveSectorsClickListener(SeleccionSectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The array can hold positions that were unchecked with a false value, so this loop looks
        // for at least one true entry before anything is deleted.
        SparseBooleanArray sparseBooleanArray = activity.sectorList.getCheckedItemPositions();
        boolean haySeleccionados = false;

        for (int i = 0; i < sparseBooleanArray.size(); i++) {
            if (sparseBooleanArray.valueAt(i)) {
                haySeleccionados = true;
                break;
            }
        }

        if (!haySeleccionados) {
            Toast.makeText(activity, activity.getString(R.string.selecciona_un_sector), Toast.LENGTH_LONG).show();
        } else {

            SQLiteDatabase db = activity.database.getDatabase();
            // All previous favourites are removed first. Each checked list position is then mapped
            // through sectors, whose order must match the list rows, to one new row.
            String sql = "delete  from sectorfavorito";
            db.execSQL(sql);

            for (int j = 0; j < sparseBooleanArray.size(); j++) {
                if (sparseBooleanArray.valueAt(j)) {

                    SectorFavorito sf = new SectorFavorito();
                    sf.IdSector = activity.sectors.get(sparseBooleanArray.keyAt(j)).IdSector;
                    activity.database.insert(sf);
                }
            }

            // When the flag is set, MainActivity is started and the flag is cleared, so this
            // branch runs only once.
            if (Config.pideSectores) {
                Intent mIntent = new Intent(activity, MainActivity.class);
                activity.startActivity(mIntent);
                Config.pideSectores = false;
            }
            activity.finish();
        }
    }
}

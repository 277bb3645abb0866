/*
 * Handles the save button of the profile screen by reading shared fields of the owning
 * PerfilFragment. If a photo, logo or interest-area choice changed, or bMostrando is set, it packs
 * the changed values into a PerfilChanges and runs SaveProfileTask in the background. Otherwise it
 * hides the keyboard and removes the profile fragment.
 */
package es.rentador.pickpack.networking;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import es.rentador.pickpack.AppUtils;
import es.rentador.pickpack.model.networking.Valores;

class SubmitClickListener implements View.OnClickListener {
    final PerfilFragment owner;

    SubmitClickListener(PerfilFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.iPosicionGuardada = owner.spPerfilAreasInteres.getSelectedItemPosition();
        // A spinner position of 0 counts as no new choice, so only a different, non-zero area
        // triggers a save.
        if (owner.bMostrando || owner.bLogoCambiado || owner.bFotoCambiada || (owner.iPosicionGuardada != 0 && owner.iPosicionGuardada != owner.iOpcionAreaInteres)) {
            PerfilFragment.PerfilChanges changes = owner.new PerfilChanges();
            if (owner.bFotoCambiada) {
                // This assumes the image view holds a BitmapDrawable, which is true after a new
                // picture has been set.
                BitmapDrawable bd = (BitmapDrawable) owner.imgPerfilFoto.getDrawable();
                changes.photo = bd.getBitmap();
            }
            if (owner.bLogoCambiado) {
                BitmapDrawable bd = (BitmapDrawable) owner.imgPerfilLogo.getDrawable();
                changes.logo = bd.getBitmap();
            }
            owner.iPosicionGuardada = owner.spPerfilAreasInteres.getSelectedItemPosition();
            if ((owner.iPosicionGuardada != 0 && owner.iPosicionGuardada != owner.iOpcionAreaInteres) || owner.bMostrando) {
                // -1 is the spinner's no-selection value and maps to an empty subsector. Otherwise
                // the position indexes the Spanish area list, so position 3 takes its fourth
                // entry.
                changes.subsector = owner.iPosicionGuardada == -1 ? "" : Valores.LISTA_VALORES_AREAS_INTERES_ESP.get(owner.iPosicionGuardada);
                changes.interests = owner.txtPerfilIntereses.getText().toString();
            }
            // From Honeycomb on, the plain execute() call runs tasks one at a time. The thread
            // pool keeps this save from waiting behind other AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                owner.new SaveProfileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, changes);
            } else {
                owner.new SaveProfileTask().execute(changes);
            }
        } else {
            AppUtils.hideKeyboard(owner.getActivity());
            owner.getActivity().getSupportFragmentManager().beginTransaction().remove(owner).commit();
        }
    }
}

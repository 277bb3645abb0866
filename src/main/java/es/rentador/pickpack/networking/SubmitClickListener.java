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
        owner.savedPosition = owner.areasSpinner.getSelectedItemPosition();
        // A save runs only when loading, when an image changed, or when the spinner sits on a
        // non-zero position other than areaPosition. Position 0 counts as no choice. Otherwise the
        // form just closes.
        if (owner.loading || owner.logoChanged || owner.photoChanged || (owner.savedPosition != 0 && owner.savedPosition != owner.areaPosition)) {
            PerfilFragment.PerfilChanges changes = owner.new PerfilChanges();
            if (owner.photoChanged) {
                BitmapDrawable bd = (BitmapDrawable) owner.photoView.getDrawable();
                changes.photo = bd.getBitmap();
            }
            if (owner.logoChanged) {
                BitmapDrawable bd = (BitmapDrawable) owner.logoView.getDrawable();
                changes.logo = bd.getBitmap();
            }
            owner.savedPosition = owner.areasSpinner.getSelectedItemPosition();
            if ((owner.savedPosition != 0 && owner.savedPosition != owner.areaPosition) || owner.loading) {
                // Position -1 means nothing selected and stores an empty subsector. Other
                // positions index LISTA_VALORES_AREAS_INTERES_ESP directly, so the spinner must
                // keep its order.
                changes.subsector = owner.savedPosition == -1 ? "" : Valores.LISTA_VALORES_AREAS_INTERES_ESP.get(owner.savedPosition);
                changes.interests = owner.interestsEdit.getText().toString();
            }
            // From API 11, execute() runs tasks serially, so the pool executor is requested
            // explicitly.
            if (Build.VERSION.SDK_INT >= 11) {
                owner.new SaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, changes);
            } else {
                owner.new SaveTask().execute(changes);
            }
        } else {
            AppUtils.hideKeyboard(owner.getActivity());
            owner.getActivity().getSupportFragmentManager().beginTransaction().remove(owner).commit();
        }
    }
}

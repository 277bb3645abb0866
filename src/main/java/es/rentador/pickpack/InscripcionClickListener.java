/*
 * A home-screen button handler that hands the registration link to any app able to view it, or
 * shows a short toast.
 */
package es.rentador.pickpack;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import es.rentador.pickpack.model.AppString;

/**
 * Opens the registration form, whose URL is the AppString's Descripcion, in a viewer app.
 */
class InscripcionClickListener implements View.OnClickListener {
    final InicioFragment fragment;
    final AppString url;

    InscripcionClickListener(InicioFragment fragment, AppString url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        try {
            // startActivity throws ActivityNotFoundException when no installed app can view the
            // URI. The catch turns that into the toast instead of a crash.
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.Descripcion)));
        } catch (Exception e) {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_hay_app_para_abrir_enlace), Toast.LENGTH_SHORT).show();
        }
    }
}

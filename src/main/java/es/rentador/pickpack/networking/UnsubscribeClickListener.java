/*
 * Click listener for the profile fragment's opt-out link.
 */
package es.rentador.pickpack.networking;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import es.rentador.pickpack.Config;

/**
 * Opens the networking site's opt-out request page.
 */
class UnsubscribeClickListener implements View.OnClickListener {
    final PerfilFragment fragment;

    UnsubscribeClickListener(PerfilFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The fragment must still be attached here, because its startActivity launches the view
        // intent for Config.URL_SOLICITA_BAJA.
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.URL_SOLICITA_BAJA)));
    }
}

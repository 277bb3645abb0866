/*
 * Click listener for the profile fragment's change-password link.
 */
package es.rentador.pickpack.networking;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import es.rentador.pickpack.Config;

/**
 * Opens the networking site's change-password page.
 */
class PasswordClickListener implements View.OnClickListener {
    final PerfilFragment fragment;

    PasswordClickListener(PerfilFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The fragment must still be attached here, because its startActivity launches the view
        // intent for Config.URL_CHANGE_PASSWORD.
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.URL_CHANGE_PASSWORD)));
    }
}

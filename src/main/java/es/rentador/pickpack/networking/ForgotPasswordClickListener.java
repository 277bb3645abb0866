/*
 * Listener for the login screen's link to the forgotten-password page.
 */
package es.rentador.pickpack.networking;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import es.rentador.pickpack.Config;

/**
 * Opens the networking site's forgotten-password page.
 */
class ForgotPasswordClickListener implements View.OnClickListener {
    final LoginActivity activity;

    ForgotPasswordClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Starts a view intent for Config.URL_OLVIDO_PASSWORD through the login activity, and the
        // system picks the app that shows it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.URL_OLVIDO_PASSWORD)));
    }
}

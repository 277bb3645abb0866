package es.rentador.pickpack.networking;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import es.rentador.pickpack.Config;

/**
 * Opens the store page of the app, so that the version the event requires can be installed.
 */
class DownloadVersionClickListener implements View.OnClickListener {
    final LoginActivity.PasswordLoginTask task;

    DownloadVersionClickListener(LoginActivity.PasswordLoginTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.URL_DESCARGA_APP)));
    }
}

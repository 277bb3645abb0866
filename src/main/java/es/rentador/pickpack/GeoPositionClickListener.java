/*
 * Opens the venue location, read from a string resource, with an ACTION_VIEW intent so the system
 * picks the app that handles the URI.
 */
package es.rentador.pickpack;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class GeoPositionClickListener implements View.OnClickListener {
    final InicioFragment fragment;

    GeoPositionClickListener(InicioFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String url = fragment.getString(R.string.geoPosRecinto);
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            fragment.startActivity(i);
        } catch (Exception e) {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_hay_app_para_abrir_enlace), Toast.LENGTH_SHORT).show();
        }
    }
}

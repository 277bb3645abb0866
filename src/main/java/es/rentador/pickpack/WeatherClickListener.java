/*
 * Opens a web search for the weather in the city named by a string resource. If no app can take
 * the link, a short toast says so instead.
 */
package es.rentador.pickpack;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class WeatherClickListener implements View.OnClickListener {

    final InicioFragment f;

    WeatherClickListener(InicioFragment f) {
        this.f = f;
    }

    @Override
    public void onClick(View v) {
        String url = "https://www.google.es/#q=weather%20" + f.getString(R.string.ciudad);
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            f.startActivity(i);
        } catch (Exception ex) {
            Toast.makeText(f.getActivity(), f.getString(R.string.no_hay_app_para_abrir_enlace), Toast.LENGTH_SHORT).show();
        }
    }
}

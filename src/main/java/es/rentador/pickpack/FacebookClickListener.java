package es.rentador.pickpack;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import es.rentador.pickpack.model.ContactoExpositor;

/**
 * Opens an exhibitor's Facebook page in a viewer app.
 */
class FacebookClickListener implements View.OnClickListener {

    final ExpositorFragment.ContactoExpositorAdapter exhibitorHolder;
    final ContactoExpositor expositor;

    FacebookClickListener(ExpositorFragment.ContactoExpositorAdapter exhibitorHolder, ContactoExpositor expositor) {
        this.exhibitorHolder = exhibitorHolder;
        this.expositor = expositor;
    }

    @Override
    public void onClick(View v) {
        try {
            String url = expositor.Facebook.toLowerCase().startsWith("http") ? expositor.Facebook : "https://facebook.com/" + expositor.Facebook;
            Intent navigator = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            exhibitorHolder.fragment.startActivity(navigator);
        } catch (Exception e) {
            Toast.makeText(exhibitorHolder.fragment.getActivity(), exhibitorHolder.fragment.getString(R.string.no_hay_app_para_abrir_enlace), Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Builds a Facebook address from the contact's Facebook field and asks the system to open it
 * through the owning adapter's fragment. If that fails, it shows a short toast instead.
 */
package es.rentador.pickpack;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import es.rentador.pickpack.model.ContactoExpositor;

/**
 * Opens an exhibitor contact's Facebook page in a viewer app.
 */
class FacebookClickListener implements View.OnClickListener {

    final ExpositorFragment.ContactoExpositorAdapter owner;
    final ContactoExpositor contact;

    FacebookClickListener(ExpositorFragment.ContactoExpositorAdapter owner, ContactoExpositor contact) {
        this.owner = owner;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        try {
            String url = contact.Facebook.toLowerCase().startsWith("http") ? contact.Facebook : "https://facebook.com/" + contact.Facebook;
            Intent navigator = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            owner.fragment.startActivity(navigator);
        } catch (Exception e) {
            // Any exception ends here, including having no app for the link or a null Facebook
            // field.
            Toast.makeText(owner.fragment.getActivity(), owner.fragment.getString(R.string.no_hay_app_para_abrir_enlace), Toast.LENGTH_SHORT).show();
        }
    }
}

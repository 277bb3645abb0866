/*
 * Builds a Twitter address from the contact's Twitter field and asks the system to open it through
 * the owning adapter's fragment. If that fails, it shows a short toast instead.
 */
package es.rentador.pickpack;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import es.rentador.pickpack.model.ContactoExpositor;

/**
 * Opens an exhibitor contact's Twitter profile in a viewer app.
 */
class TwitterClickListener implements View.OnClickListener {
    final ExpositorFragment.ContactoExpositorAdapter owner;
    final ContactoExpositor contact;

    TwitterClickListener(ExpositorFragment.ContactoExpositorAdapter owner, ContactoExpositor contact) {
        this.owner = owner;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        try {
            String url = contact.Twitter.toLowerCase().startsWith("http") ? contact.Twitter : "https://twitter.com/" + contact.Twitter;
            Intent navigator = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            owner.fragment.startActivity(navigator);
        } catch (Exception e) {
            // Any exception ends here, including having no app for the link or a null Twitter
            // field.
            Toast.makeText(owner.fragment.getActivity(), owner.fragment.getString(R.string.no_hay_app_para_abrir_enlace), Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Opens a contact's LinkedIn profile in whatever app handles the link, and shows a short toast
 * when that fails.
 */
package es.rentador.pickpack;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import es.rentador.pickpack.model.ContactoExpositor;

class LinkedInClickListener implements View.OnClickListener {

    final ContactoExpositor contact;
    final ExpositorFragment.ContactoExpositorAdapter owner;

    LinkedInClickListener(ExpositorFragment.ContactoExpositorAdapter owner, ContactoExpositor contact) {
        this.owner = owner;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        try {

            String url = "";

            // A value starting with "http" in any letter case is used as a full link. Anything
            // else is treated as a profile handle appended to LinkedIn's public profile path, so
            // "abc" becomes that path followed by "abc".
            if (contact.LinkedIn.toLowerCase().startsWith("http")) {
                url = contact.LinkedIn;
            }
            else {
                url = "https://www.linkedin.com/in/" + contact.LinkedIn;
            }

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            owner.fragment.startActivity(i);
        } catch (Exception ex) {
            Toast.makeText(owner.fragment.getActivity(), owner.fragment.getString(R.string.no_hay_app_para_abrir_enlace), Toast.LENGTH_SHORT).show();
        }
    }
}

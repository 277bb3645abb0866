/*
 * Opens the contact's e-mail address as a mailto link through the fragment held by the contact
 * adapter. If starting the activity throws, a short toast is shown instead.
 */
package es.rentador.pickpack;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import es.rentador.pickpack.model.ContactoExpositor;

class EmailClickListener implements View.OnClickListener {

    final ContactoExpositor contact;
    final ExpositorFragment.ContactoExpositorAdapter owner;

    EmailClickListener(ExpositorFragment.ContactoExpositorAdapter owner, ContactoExpositor contact) {
        this.owner = owner;
        this.contact = contact;
    }
    @Override
    public void onClick(View v) {
        try {
            // With no app for the intent, startActivity throws and control ends in the catch
            // below.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + contact.Email));
            owner.fragment.startActivity(i);
        } catch (Exception ex) {
            Toast.makeText(owner.fragment.getActivity(), owner.fragment.getString(R.string.no_hay_app_para_abrir_enlace), Toast.LENGTH_SHORT).show();
        }
    }
}

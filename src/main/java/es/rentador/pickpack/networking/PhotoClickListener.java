/*
 * Sends a tap on the profile photo to PerfilFragment.showImageSourceDialog, the same dialog the
 * logo tap opens.
 */
package es.rentador.pickpack.networking;

import android.view.View;

class PhotoClickListener implements View.OnClickListener {
    final PerfilFragment owner;

    PhotoClickListener(PerfilFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // This passes 0, where LogoClickListener passes 1.
        owner.showImageSourceDialog(0);
    }
}

/*
 * Sends a tap on the profile logo to PerfilFragment.showImageSourceDialog, the same dialog the
 * photo tap opens.
 */
package es.rentador.pickpack.networking;

import android.view.View;

class LogoClickListener implements View.OnClickListener {
    final PerfilFragment owner;

    LogoClickListener(PerfilFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // This passes 1, where PhotoClickListener passes 0.
        owner.showImageSourceDialog(1);
    }
}

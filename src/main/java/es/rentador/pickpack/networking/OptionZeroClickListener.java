package es.rentador.pickpack.networking;

import android.view.View;

class OptionZeroClickListener implements View.OnClickListener {
    final PerfilFragment owner;

    OptionZeroClickListener(PerfilFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // This passes 0, where OptionOneClickListener passes 1.
        owner.showImageSourceDialog(0);
    }
}

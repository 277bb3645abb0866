package es.rentador.pickpack.networking;

import android.view.View;

class OptionOneClickListener implements View.OnClickListener {
    final PerfilFragment owner;

    OptionOneClickListener(PerfilFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // This passes 1, where PhotoClickListener passes 0.
        owner.showImageSourceDialog(1);
    }
}

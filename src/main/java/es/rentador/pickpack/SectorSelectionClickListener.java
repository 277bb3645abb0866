/*
 * Opens the sector selection screen from the start fragment's activity when the view is clicked.
 */
package es.rentador.pickpack;

import android.content.Intent;
import android.view.View;

class SectorSelectionClickListener implements View.OnClickListener {

    final InicioFragment f;

    SectorSelectionClickListener(InicioFragment f) {
        this.f = f;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(f.getActivity(), SeleccionSectorActivity.class);
        f.startActivity(i);
    }

}

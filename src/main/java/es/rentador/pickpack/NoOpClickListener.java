package es.rentador.pickpack;

import android.view.View;

/**
 * Handles a click by doing nothing.
 */
class NoOpClickListener implements android.view.View.OnClickListener {
    final InicioFragment fragment;

    NoOpClickListener(InicioFragment iniciofragment) {
        super();
        fragment = iniciofragment;
    }

    @Override
    public void onClick(View view) {
    }
}

/*
 * A click listener whose onClick does nothing; it keeps a reference to the home fragment that it
 * never uses.
 */
package es.rentador.pickpack;

import android.view.View;

class NoOpClickListener implements android.view.View.OnClickListener {
    final InicioFragment fragment;

    NoOpClickListener(InicioFragment inicioFragment) {
        super();
        fragment = inicioFragment;
    }

    @Override
    public void onClick(View view) {
    }
}

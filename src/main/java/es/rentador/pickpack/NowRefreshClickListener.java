/*
 * Reloads the home screen's highlights on tap by calling the fragment's updateHighlights.
 */
package es.rentador.pickpack;

import android.view.View;

class NowRefreshClickListener implements android.view.View.OnClickListener {
    final InicioFragment fragment;

    NowRefreshClickListener(InicioFragment inicioFragment) {
        super();
        fragment = inicioFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.updateHighlights();
    }
}

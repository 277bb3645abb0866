package es.rentador.pickpack;

import android.view.View;

class DismissClickListener implements android.view.View.OnClickListener {
    final InicioFragment fragment;

    DismissClickListener(InicioFragment iniciofragment) {
        super();
        fragment = iniciofragment;
    }

    @Override
    public void onClick(View view) {
        // Despite the name, this only calls updateHighlights; nothing is dismissed.
        fragment.updateHighlights();
    }
}

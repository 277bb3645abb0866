package es.rentador.pickpack;

import android.view.View;

class NowRefreshClickListener implements android.view.View.OnClickListener {
    final InicioFragment fragment;

    NowRefreshClickListener(InicioFragment iniciofragment) {
        super();
        fragment = iniciofragment;
    }

    @Override
    public void onClick(View view) {
        fragment.updateHighlights();
    }
}

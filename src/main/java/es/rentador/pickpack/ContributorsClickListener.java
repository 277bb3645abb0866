package es.rentador.pickpack;

import android.view.View;

class ContributorsClickListener implements android.view.View.OnClickListener {
    final InicioFragment fragment;

    ContributorsClickListener(InicioFragment iniciofragment) {
        super();
        fragment = iniciofragment;
    }

    @Override
    public void onClick(View view) {
        ExhibitorListFragment exhibitorlistfragment = new ExhibitorListFragment();
        // Adds the exhibitor list over the container instead of replacing it, and pushes it on the
        // back stack so Back returns here.
        fragment.getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, exhibitorlistfragment, fragment.getString(R.string.opcion_expositores)).addToBackStack(fragment.getString(R.string.opcion_expositores)).commit();
    }
}

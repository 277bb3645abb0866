package es.rentador.pickpack;

import android.view.View;

class CongressClickListener implements android.view.View.OnClickListener {
    final InicioFragment fragment;

    CongressClickListener(InicioFragment inicioFragment) {
        super();
        fragment = inicioFragment;
    }

    @Override
    public void onClick(View view) {
        ConferencesFragment conferencesFragment = new ConferencesFragment();
        // Adds the conference screen over the container and pushes it on the back stack so Back
        // returns to the home screen.
        fragment.getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, conferencesFragment, fragment.getString(R.string.opcion_congreso)).addToBackStack(fragment.getString(R.string.opcion_congreso)).commit();
    }
}

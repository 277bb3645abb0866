/*
 * Opens the exhibitor list from the home screen on a click, laid over the main container as a
 * back-stack entry.
 */
package es.rentador.pickpack;

import android.view.View;

class ExhibitorListClickListener implements android.view.View.OnClickListener {
    final InicioFragment fragment;

    ExhibitorListClickListener(InicioFragment inicioFragment) {
        super();
        fragment = inicioFragment;
    }

    @Override
    public void onClick(View view) {
        ExhibitorListFragment exhibitorListFragment = new ExhibitorListFragment();
        // Add, not replace, keeps the home screen under the list so Back returns to it; opening a
        // drawer option pops this entry through MainActivity.showFragment.
        fragment.getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, exhibitorListFragment, fragment.getString(R.string.opcion_expositores)).addToBackStack(fragment.getString(R.string.opcion_expositores)).commit();
    }
}

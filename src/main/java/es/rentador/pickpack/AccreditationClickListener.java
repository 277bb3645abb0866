/*
 * Opens the accreditation screen when its view is tapped, putting a new AccreditationFragment over
 * the container of the fragment's host activity.
 */
package es.rentador.pickpack;

import android.view.View;

class AccreditationClickListener implements View.OnClickListener {
    final InicioFragment fragment;

    AccreditationClickListener(InicioFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AccreditationFragment c = new AccreditationFragment();
        // add keeps the current fragment underneath, and the "acreditacion" back stack entry lets
        // Back remove the new one.
        fragment.getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, c, "acreditacion").addToBackStack("acreditacion").commit();
    }
}

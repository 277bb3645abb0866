/*
 * Opens the detail pager for the exhibitor last picked on the floor plan. It is added over the
 * activity's container, with a tag and back stack name built from "expositor" plus the exhibitor
 * id.
 */
package es.rentador.pickpack;

import android.support.v4.app.FragmentManager;
import android.view.View;

class ExpositorClickListener implements View.OnClickListener {
    final PlanoFragment planoFragment;

    ExpositorClickListener(PlanoFragment planoFragment) {
        this.planoFragment = planoFragment;
    }

    @Override
    public void onClick(View view) {
        // Does nothing when no exhibitor is selected; StandSelectionListener clears this field
        // when a stand matches none or several exhibitors.
        if (planoFragment.selectedExpositor != null) {
            FragmentManager fragmentManager = planoFragment.getActivity().getSupportFragmentManager();
            ExpositorViewPagerFragment fragment = ExpositorViewPagerFragment.newInstance(planoFragment.getActivity(), planoFragment.selectedExpositor.IdExpositor, true);
            fragmentManager.beginTransaction().add(R.id.container, fragment, "expositor" + planoFragment.selectedExpositor.IdExpositor).addToBackStack("expositor" + planoFragment.selectedExpositor.IdExpositor).commit();
        }
    }
}

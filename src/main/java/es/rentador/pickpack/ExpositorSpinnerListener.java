/*
 * Opens the detail pager for the exhibitor picked in a spinner whose position 0 is a placeholder,
 * so position n maps to expositores index n-1. The choice is stored on holder.planoFragment, and
 * an ExpositorViewPagerFragment is added to R.id.container on the back stack.
 */
package es.rentador.pickpack;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;

import es.rentador.pickpack.model.Expositor;

import java.util.List;

class ExpositorSpinnerListener implements AdapterView.OnItemSelectedListener {
	final StandSelectionListener holder;
	final List expositores;
	ExpositorSpinnerListener(StandSelectionListener holder, List expositores) {
		this.holder = holder;
		this.expositores = expositores;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Selecting the placeholder at position 0 opens nothing.
		if(position != 0)
		{
			holder.planoFragment.selectedExpositor = (Expositor)expositores.get(position-1);
			FragmentManager fragmentManager = holder.planoFragment.getActivity().getSupportFragmentManager();
			ExpositorViewPagerFragment fragment = ExpositorViewPagerFragment.newInstance(holder.planoFragment.getActivity(), holder.planoFragment.selectedExpositor.IdExpositor, true);
			// The tag and the back-stack name are both "expositor" plus the id; id 42 gives
			// "expositor42".
			fragmentManager.beginTransaction()
		        .add(R.id.container, fragment, "expositor"+holder.planoFragment.selectedExpositor.IdExpositor)
		        .addToBackStack("expositor"+holder.planoFragment.selectedExpositor.IdExpositor)
		        .commit();
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) { }
}

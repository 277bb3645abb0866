package es.rentador.pickpack;

import android.view.View;

/** A click listener that updates the highlights of the fragment
 */
class RefreshClickListener implements View.OnClickListener
{
	final InicioFragment fragment;
	RefreshClickListener(InicioFragment holder) { this.fragment = holder; }
	@Override
	public void onClick(View view) {
		fragment.updateHighlights();   
	}
}

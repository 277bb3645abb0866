/*
 * Tapping a product row locks the drawer and reveals that row's hidden description; an already
 * shown description stays as it is, since a second tap doesn't hide it.
 */
package es.rentador.pickpack;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class ProductClickListener implements AdapterView.OnItemClickListener {

	final ExhibitorProductsFragment owner;

	ProductClickListener(ExhibitorProductsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id_in) {

		((MainActivity) owner.getActivity()).lockDrawer();

		TextView lblProductoDescripcion = (TextView) view.findViewById(R.id.lblProductoDescripcion);
		if (lblProductoDescripcion.getVisibility() == View.GONE) {
			lblProductoDescripcion.setVisibility(View.VISIBLE);
		}
	}
}

/*
 * Handles taps on product rows in two steps. The first tap shows the row's hidden description. A
 * tap on an already expanded row opens the exhibitor of that product, unless the list already sits
 * inside an exhibitor pager.
 */
package es.rentador.pickpack;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class ProductoItemClickListener implements AdapterView.OnItemClickListener {
	final ProductListFragment productosFragment;

	ProductoItemClickListener(ProductListFragment productosFragment) {
		this.productosFragment = productosFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView descripcion = (TextView) view.findViewById(R.id.lblProductoDescripcion);
		if (descripcion.getVisibility() == View.GONE) {
			descripcion.setVisibility(View.VISIBLE);
		} else {
			Fragment padre = productosFragment.getParentFragment();
			// isAssignableFrom is true when the parent's class is ExpositorViewPagerFragment or
			// one of its supertypes; then the second tap does nothing. With no parent fragment,
			// the exhibitor screen is opened.
			if (padre==null || !padre.getClass().isAssignableFrom(ExpositorViewPagerFragment.class)) {
				((MainActivity) productosFragment.getActivity()).lockDrawer();
				// The exhibitor is looked up by the IdExpositor of the product at the tapped
				// position, so that position must index productos.
				ExpositorViewPagerFragment fragment = ExpositorViewPagerFragment.newInstanceById(productosFragment.getActivity(), productosFragment.productos.get(position).IdExpositor);
				productosFragment.getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, fragment,"expositor").addToBackStack("expositor").commit();
			}
		}
	}
}

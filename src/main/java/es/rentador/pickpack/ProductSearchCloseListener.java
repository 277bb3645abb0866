/*
 * When the product search closes, clears the search text and reloads products from the database.
 * Only the fragment's base filter and type filter apply, and the result goes into a new adapter.
 */
package es.rentador.pickpack;

import android.support.v7.widget.SearchView;

import es.rentador.pickpack.model.ProductoExpositor;

class ProductSearchCloseListener implements SearchView.OnCloseListener {

	final ProductListFragment fragment;

	ProductSearchCloseListener(ProductListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onClose() {
		fragment.searchText = "";
		String filtroPorTipo = "";
		// "eco" or "nuevo" adds one condition, and any other value adds none. tipoFiltro must not
		// be null.
		if (fragment.tipoFiltro.equals("eco"))
			filtroPorTipo = " and esecologico=1 ";
		if (fragment.tipoFiltro.equals("nuevo"))
			filtroPorTipo = " and esnuevo=1 ";
		String orderBy = "producto.descripcion";
		if (Config.idioma.equals("en"))
			orderBy = "producto.descripcionen";
		// Skips exhibitors of tipo 4 and deleted products and returns at most 1000 rows.
		// fragment.filtro is pasted in as raw SQL, so it must be empty or begin with " and".
		String query = "select producto.*,Expositor.NombreComercial as NombreExpositor "
				+ " from producto "
				+ "inner join expositor on producto.idexpositor=expositor.idexpositor "
				+ " where expositor.tipo<>4 and producto.eliminada<>1 "
				+ fragment.filtro + filtroPorTipo + " order by " + orderBy + " limit 1000 ";
		fragment.productos = fragment.database.queryTable(query,
				ProductoExpositor.class, " ", " ");

		ProductListFragment.ProductAdapter adapter = fragment.new ProductAdapter(
				fragment.getActivity(), R.layout.row_producto,
				fragment.productos);
		fragment.listView.setAdapter(adapter);
		// false lets SearchView close normally.
		return false;
	}

}

/*
 * Runs a product search each time the search box text changes. It builds one SQL query from the
 * typed text, the fragment's type filter, its extra filter and the app language. It then loads up
 * to 1000 matching products, each with its exhibitor's name, and puts a new adapter on the
 * fragment's list. Submitting adds nothing further.
 */
package es.rentador.pickpack;

import android.support.v7.widget.SearchView;

import es.rentador.pickpack.model.ProductoExpositor;

class ProductSearchQueryListener implements SearchView.OnQueryTextListener {
	final ProductListFragment fragment;

	ProductSearchQueryListener(ProductListFragment productListFragment) {
		fragment = productListFragment;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// tipoFiltro must not be null. The value "eco" and the value "nuevo" each add one flag
		// condition; any other value adds none.
		String filtroPorTipo = "";
		if (fragment.tipoFiltro.equals("eco"))
			filtroPorTipo = " and esecologico=1 ";
		if (fragment.tipoFiltro.equals("nuevo"))
			filtroPorTipo = " and esnuevo=1 ";
		// Doubling each single quote keeps the typed text inside the SQL string literal, so O'Neil
		// is matched as O''Neil. The escaped text is also kept on the fragment.
		fragment.searchText = newText.replace("'", "''");
		String descCol = "producto.Descripcion";
		String txtCol = "producto.TextoWeb";
		String orderBy = "producto.descripcion";
		// With Config.idioma "en", both the match and the order use the English description and
		// web text columns. Any other language uses the Spanish ones.
		if (Config.idioma.equals("en")) {
			descCol = "producto.DescripcionEn";
			txtCol = "producto.TextoWebEn";
			orderBy = "producto.descripcionEN";
		}
		// Exhibitors of tipo 4 and deleted products are left out. fragment.filtro is appended as
		// it is, and the text may match anywhere in the exhibitor name, the description or the web
		// text.
		String query = "select producto.*,Expositor.NombreComercial as NombreExpositor "
				+ " from producto "
				+ "inner join expositor on producto.idexpositor=expositor.idexpositor "
				+ " where expositor.tipo<>4 and producto.eliminada<>1 "
				+ fragment.filtro
				+ filtroPorTipo
				+ " and (Expositor.NombreComercial like '%"
				+ fragment.searchText
				+ "%' "
				+ " or "
				+ descCol
				+ " like '%"
				+ fragment.searchText
				+ "%' "
				+ " or "
				+ txtCol
				+ " like '%"
				+ fragment.searchText
				+ "%') "
				+ " order by " + orderBy + " limit 1000 ";

		fragment.productos = fragment.database.queryTable(query,
				ProductoExpositor.class, " ", " ");

		// A new adapter is built on every keystroke, because the list is replaced rather than
		// filtered.
		ProductListFragment.ProductAdapter adapter = fragment.new ProductAdapter(
				fragment.getActivity(), R.layout.row_producto,
				fragment.productos);
		fragment.listView.setAdapter(adapter);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submission to SearchView's default handling; the results already
		// follow each keystroke.
		return false;
	}
}

/*
 * Lists exhibitor products from the local database in a ListView, with optional filters.
 * filterBySector builds one SQL query from the argument filter, the eco/new type filter and a
 * sector, then replaces the list adapter. onCreateView must run before it, because it creates the
 * list view, database helper and image loader that the query and adapter use. The options menu
 * installs the search listeners and a type item that cycles the filter and reruns the query.
 * ProductAdapter renders each row and highlights searchText matches while a search is active.
 */
package es.rentador.pickpack;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import es.rentador.pickpack.image.ImageLoader;
import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.model.ProductoExpositor;

import java.util.List;

public class ProductListFragment extends Fragment {

	ListView listView;
	PickpackDbHelper database;
	List<ProductoExpositor> productos;
	/**
	 * Raw SQL fragment from the "filtro" argument, appended right after the base where clause, so
	 * it must be empty or start with a connective such as " and ".
	 */
	String filtro = "";
	/**
	 * Empty means no search; any other value makes the adapter highlight its matches in the
	 * description, brand and exhibitor fields.
	 */
	String searchText = "";
	private ImageLoader imageLoader;
	private String defaultFilter="";
	String tipoFiltro="todos";

	/**
	 * Rebuilds the list from scratch, and idSector 0 adds no sector condition. For example,
	 * tipoFiltro "eco", idSector 5, English and an empty filtro give "where expositor.tipo<>4 and
	 * producto.eliminada<>1 and esecologico=1 and idsector=5 order by producto.descripcionen limit
	 * 1000". At most 1000 rows load, and a new adapter replaces the old one.
	 */
	void filterBySector(int idSector) {
		String filtroPorTipo = "";
		if (tipoFiltro.equals("eco"))
			filtroPorTipo = " and esecologico=1 ";
		if (tipoFiltro.equals("nuevo"))
			filtroPorTipo = " and esnuevo=1 ";

		String orderBy = "producto.descripcion";
		// English sorts by the English description column; every other language uses the default
		// one.
		if (Config.idioma.equals("en"))
			orderBy = "producto.descripcionen";

		String sectorFiltro = "";
		if (idSector != 0)
			sectorFiltro = " and idsector=" + idSector + " ";

		String query = "select  " +
				"producto.*,Expositor.NombreComercial as NombreExpositor "
				+ " " +
				"from producto inner join expositor on " +
				"producto.idexpositor=expositor.idexpositor " +
				" where expositor.tipo<>4 and producto.eliminada<>1 "
				+ filtro + filtroPorTipo
				+ sectorFiltro+
				" order by "+orderBy+
				" limit 1000 ";

		productos = database
				.queryTable(query, ProductoExpositor.class, " ", " ");

		ProductAdapter adapter = new ProductAdapter(this.getActivity(),
				R.layout.row_producto, productos);

		listView.setAdapter(adapter);


	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// Arguments are optional; without a "filtro" key the field stays empty and only the fixed
		// conditions apply.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			if (bundle.containsKey("filtro")) {
				filtro = bundle.getString("filtro");
			}
		}

		// The first load includes every sector.
		filterBySector(0);

		// Placeholder text shown while the list is empty
		TextView tvEmpty = new TextView(this.getActivity());
		tvEmpty.setLayoutParams(new android.view.ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		tvEmpty.setGravity(Gravity.CENTER);
		tvEmpty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		tvEmpty.setTextColor(getResources().getColor(R.color.Principal));
		tvEmpty.setText(getString(R.string.noHayDatos));
		tvEmpty.setVisibility(View.GONE);

		((ViewGroup) listView.getParent()).addView(tvEmpty);
		listView.setEmptyView(tvEmpty);

	}



	/**
	 * Binds ProductoExpositor items to row_producto, reusing recycled views through a ViewHolder
	 * stored in each view's tag.
	 */
	class ProductAdapter extends ArrayAdapter<ProductoExpositor> {

		private List<ProductoExpositor> items;
		private Context context;

		public ProductAdapter(Context context, int textViewResourceId,
				List<ProductoExpositor> objects) {
			super(context, textViewResourceId, objects);

			items = objects;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ProductoExpositor item = items.get(position);
			String descripcion = item.Descripcion;
			String textoWeb = item.TextoWeb;

			// In English, both the description and the web text switch to their English fields.
			if (Config.idioma.equals("en")) {
				descripcion = item.DescripcionEn;
				textoWeb = item.TextoWebEn;
			}
			ViewHolder row;

			// A row is inflated only when there is no view to recycle; the holder stored in its
			// tag is then reused for every later bind of that view.
			if (convertView == null) {

				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.row_producto, parent, false);
				row = new ViewHolder(convertView);
				convertView.setTag(row);
			} else {
				row = (ViewHolder) convertView.getTag();
			}

			// Visibility, text and images are set on every bind because a recycled row keeps
			// whatever the previous item left in it.
			row.getExpositorView().setVisibility(View.VISIBLE);

			row.getTextoWebView().setText(Html.fromHtml(textoWeb));

			// While searching, the matches are highlighted
			if (searchText.equals("")) {
				row.getDescriptionView().setText(descripcion);
				// Marca.toString() requires a non-null brand. In the search branch the same three
				// fields go through wrapMatches with bold blue font tags and are rendered by
				// Html.fromHtml.
				row.getBrandView().setText(item.Marca.toString());
				row.getExpositorView().setText(item.NombreExpositor);

			} else {
				row.getDescriptionView().setText(
						Html.fromHtml(AppUtils.wrapMatches(
								descripcion,
								searchText, "<b><font color='blue'>",
								"</font></b>")));
				row.getBrandView().setText(
						Html.fromHtml(AppUtils.wrapMatches(
								item.Marca,
								searchText, "<b><font color='blue'>",
								"</font></b>")));
				row.getExpositorView().setText(
						Html.fromHtml(AppUtils.wrapMatches(
								item.NombreExpositor,
								searchText, "<b><font color='blue'>",
								"</font></b>")));
			}
			// A product with a logo loads it from Config.WS_PRODUCTO_LOGO with the product id
			// appended, so id 42 appends "42". Other products get the placeholder icon, which
			// replaces any logo a recycled row still shows.
			if (item.TieneLogo) {
				String picture = Config.WS_PRODUCTO_LOGO
						+ Integer.toString(item.IdProducto);

				imageLoader.displayImage(picture, row.getLogoView());
			} else {
				row.getLogoView().setImageResource(Config.ID_ICONO_NO_IMAGE);
			}
			if (item.EsNuevo) {
				row.getNewBadge().setVisibility(View.VISIBLE);
			} else {
				row.getNewBadge().setVisibility(View.GONE);
			}
			if (item.EsEcologico) {
				row.getEcoBadge().setVisibility(View.VISIBLE);
			} else {
				row.getEcoBadge().setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Caches each child view lazily: the first getter call runs findViewById, and later calls
		 * return the stored reference.
		 */
		class ViewHolder {

			View rootView;

			LinearLayout container = null;
			TextView descriptionView = null;
			TextView brandView = null;
			TextView expositorView = null;
			ImageView logoView = null;
			LinearLayout newBadge = null;
			LinearLayout ecoBadge = null;
			TextView textoWebView = null;

			ViewHolder(View rootView) {
				this.rootView = rootView;
			}

			ImageView getLogoView() {
				if (logoView == null) {
					logoView = (ImageView) rootView
							.findViewById(R.id.imgProductoLogo);
				}
				return logoView;
			}

			TextView getDescriptionView() {
				if (descriptionView == null) {
					descriptionView = (TextView) rootView
							.findViewById(R.id.lblProductoDescripcion);
				}
				return descriptionView;
			}

			TextView getExpositorView() {
				if (expositorView == null) {
					expositorView = (TextView) rootView
							.findViewById(R.id.lblProductoExpositor);
				}
				return expositorView;
			}

			TextView getBrandView() {
				if (brandView == null) {
					brandView = (TextView) rootView
							.findViewById(R.id.lblProductoMarca);
				}
				return brandView;
			}

			TextView getTextoWebView() {
				if (textoWebView == null) {
					textoWebView = (TextView) rootView
							.findViewById(R.id.lblProductoTextoWeb);
				}
				return textoWebView;
			}

			LinearLayout getEcoBadge() {
				if (ecoBadge == null) {
					ecoBadge = (LinearLayout) rootView
							.findViewById(R.id.llProductoEcologico);
				}
				return ecoBadge;
			}

			LinearLayout getNewBadge() {
				if (newBadge == null) {
					newBadge = (LinearLayout) rootView
							.findViewById(R.id.llProductoNuevo);
				}
				return newBadge;
			}

		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first stops items from earlier menus remaining beside the products menu; the
		// action bar is also reset to standard navigation with this screen's title.
		menu.clear();
		inflater.inflate(R.menu.productos, menu);
		((MainActivity) getActivity()).getSupportActionBar()
				.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		((MainActivity) getActivity()).getSupportActionBar()
				.setDisplayShowTitleEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setTitle(
				getString(R.string.opcion_productos));

		MenuItem searchItem = menu.findItem(R.id.producto_action_search);
		MenuItem tipoItem = menu.findItem(R.id.productos_tipo);
		// The type filter item appears only when Config.TIENE_FILTRO_TIPO_PRODUCTO is set.
		tipoItem.setVisible(Config.TIENE_FILTRO_TIPO_PRODUCTO);

		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(searchItem);
		// Text changes and closing of the search view go to separate listener objects, each given
		// this fragment.
		searchView.setOnQueryTextListener(new ProductSearchQueryListener(this));
		searchView.setOnCloseListener(new ProductSearchCloseListener(this));

		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(
				R.layout.fragment_listado_productos, null);
		listView = (ListView) fragmentView.findViewById(R.id.lvProductos);
		imageLoader = new ImageLoader(getActivity());
		database = new PickpackDbHelper(this.getActivity());

		listView.setOnItemClickListener(new ProductoItemClickListener(this));

		return fragmentView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the type item is handled here, and every item still reaches the superclass.
		switch (item.getItemId()) {
		default:
			break;
		case R.id.productos_tipo:
			// Cycles the filter: all -> ecological -> new -> all
		    String filtroTipo="todos";
			if (item.getTitle().equals(getString(R.string.todos))) {
				item.setTitle(getString(R.string.ecologico));
				filtroTipo="eco";
			}else if (item.getTitle().equals(getString(R.string.ecologico))) {
				item.setTitle(getString(R.string.nuevo));
				filtroTipo="nuevo";
			}
			else {
				item.setTitle(getString(R.string.todos));
			}
			tipoFiltro=filtroTipo;
			// Reruns with sector 0, so a type change always shows all sectors.
			filterBySector(0);
			break;
		}
		return super.onOptionsItemSelected(item);
	}


}

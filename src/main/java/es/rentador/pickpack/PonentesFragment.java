/*
 * Lists speakers: contacts whose idtipo equals Config.ID_PONENTES, loaded from the local database
 * into a ListView with a custom row adapter. For an event id above zero the query joins
 * EventosContacto, adding each contact's role as Tipo and ordering by that event's order.
 * Otherwise all speakers are shown alphabetically and the action bar gets a search view. The query
 * parts live in fields and in the arguments bundle. SearchQueryListener and SearchCloseListener
 * rebuild contactos and the adapter from these fields, and the adapter highlights filterText in
 * each row.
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
import android.widget.ListView;
import android.widget.TextView;

import es.rentador.pickpack.image.ImageLoader;
import es.rentador.pickpack.model.ContactoExtendido;
import es.rentador.pickpack.model.PickpackDbHelper;

import java.util.List;

public class PonentesFragment extends Fragment {
	ListView listView;
	/**
	 * Replaced as a whole by the search listeners, which then set a new adapter over the new list.
	 */
	List<ContactoExtendido> contactos;
	/**
	 * Created in onCreateView, which must run before onActivityCreated queries it.
	 */
	PickpackDbHelper contactRepository; 
	/**
	 * Search text with its single quotes already doubled; while empty, rows are shown without
	 * highlighting.
	 */
	String filterText = "";
	/**
	 * Empty here; the search listeners append it right after the idtipo condition.
	 */
	String extraFilter = "";
	/**
	 * Ends before any where clause; callers pass the where text and orderClause to queryTable
	 * beside it.
	 */
	String baseQuery = " select contacto.*,'' as Tipo from contacto ";
	private int eventId = 0;
	/**
	 * Column the search matches as the company.
	 */
	String empresaColumn = "Empresa2";
	/**
	 * collate localized sorts surnames, then full names, by the device locale.
	 */
	String orderClause = " order by apellidos collate localized,nombrecompleto collate localized ";
	private ImageLoader imageLoader;

	/**
	 * An id above 0 selects that event's speakers, e.g. id 7 joins on eventoscontacto.idevento= 7
	 * and sorts by their order in the event first. Zero or a negative id gives all speakers, but
	 * only 0 later gets the search menu. The query and order are also saved as arguments so they
	 * can be read back after the system rebuilds the fragment.
	 */
	public static PonentesFragment newInstance(int id) {
		PonentesFragment ponentesFragment = new PonentesFragment();
		ponentesFragment.eventId = id;
		if (id > 0) {
			ponentesFragment.baseQuery = " select contacto.*,EventosContacto.Tipo as Tipo from contacto inner join  EventosContacto on contacto.idcontacto=eventoscontacto.idcontacto and eventoscontacto.idevento= " + id;
			ponentesFragment.orderClause = " order by eventoscontacto.orden, apellidos collate localized,nombrecompleto collate localized ";
		} else {
			ponentesFragment.baseQuery = " select contacto.*,'' as Tipo from contacto ";
			ponentesFragment.orderClause = " order by  apellidos collate localized,nombrecompleto collate localized ";
		}
		Bundle args = new Bundle();
		args.putInt("IdEvent", id);
		args.putString("query", ponentesFragment.baseQuery);
		args.putString("order", ponentesFragment.orderClause);
		ponentesFragment.setArguments(args);
		return ponentesFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Rebuilt by the system (a rotation), the fragment has only its arguments: its event and query are read again.
		if (getArguments() != null && getArguments().containsKey("query")) {
			eventId = getArguments().getInt("IdEvent");
			baseQuery = getArguments().getString("query");
			orderClause = getArguments().getString("order");
		}
		// Only with event id 0 does the fragment add the search menu, and only then does onDestroy
		// unlock the drawer.
		if (eventId == 0)
			setHasOptionsMenu(true);
		// The first load does not use extraFilter; the where clause is passed apart from the query
		// so the search listeners can extend it.
		contactos = contactRepository.queryTable(baseQuery, ContactoExtendido.class," where contacto.idtipo="+Integer.toString(Config.ID_PONENTES), orderClause);
		PonenteAdapter adapter = new PonenteAdapter(getActivity(), R.layout.row_ponente, contactos);
		listView.setAdapter(adapter);
		// An empty result shows a centred 24sp message instead of the list; it is added to the
		// list's parent, which must therefore be a ViewGroup.
		TextView emptyText = new TextView(getActivity());
		emptyText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emptyText.setGravity(Gravity.CENTER);
		emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		emptyText.setTextColor(getResources().getColor(R.color.Principal));
		emptyText.setText(getString(R.string.noHayDatos));
		emptyText.setVisibility(View.GONE);
		((ViewGroup) listView.getParent()).addView(emptyText);
		listView.setEmptyView(emptyText);
		listView.setOnItemClickListener(new ContactoItemClickListener(this));
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		// Clearing first drops items other fragments put in the menu, so only this fragment's menu
		// is shown.
		menu.clear();
		menuInflater.inflate(R.menu.ponentes, menu);
		((MainActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.opcion_ponentes));
		// The search view drives the filtering: text changes reload the list, and closing it
		// resets the list.
		SearchView sv = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.ponentes_action_search));
		sv.setOnQueryTextListener(new SearchQueryListener(this));
		sv.setOnCloseListener(new SearchCloseListener(this));
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = layoutInflater.inflate(R.layout.fragment_listado_ponentes, null);
		listView = (ListView) fragmentView.findViewById(R.id.lvPonentes);
		// The image loader and database helper are created with the view, so each new view gets
		// new ones.
		imageLoader = new ImageLoader(getActivity());
		contactRepository = new PickpackDbHelper(getActivity());
		return fragmentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the all-speakers fragment unlocks the drawer when it is destroyed.
		if (eventId == 0)
			((MainActivity) getActivity()).unlockDrawer();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	class PonenteAdapter extends ArrayAdapter<ContactoExtendido> {

		private List<ContactoExtendido> items;

		public PonenteAdapter(Context context, int layoutResourceId, List<ContactoExtendido> listItems) {
			super(context, layoutResourceId, listItems);
			items = listItems;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			PonenteViewHolder ponenteViewHolder;
			ContactoExtendido contacto = items.get(position);
			if (convertView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				convertView = inflater.inflate(R.layout.row_ponente, parent, false);
				ponenteViewHolder = new PonenteViewHolder(convertView);
				convertView.setTag(ponenteViewHolder);
			} else {
				ponenteViewHolder = (PonenteViewHolder) convertView.getTag();
			}
			String NombreCompleto = contacto.NombreCompleto;
			String Empresa = contacto.Empresa2;
			String Cargo = contacto.Cargo;
			String Descripcion = contacto.Notas;
			ponenteViewHolder.getTipo().setText(contacto.Tipo);
			// An empty Tipo hides the role label; the all-speakers query sets Tipo to '' for every
			// row.
			ponenteViewHolder.getTipo().setVisibility(contacto.Tipo.equals("") ? View.GONE : View.VISIBLE);
			// Visibility follows Empresa2, the same field shown as the company.
			ponenteViewHolder.getEmpresa().setVisibility(contacto.Empresa2.equals("") ? View.GONE : View.VISIBLE);
			if (filterText.equals("")) {
				ponenteViewHolder.getNombre().setText(NombreCompleto);
				ponenteViewHolder.getEmpresa().setText(Empresa);
				ponenteViewHolder.getCargo().setText(Cargo);
				ponenteViewHolder.getDescripcion().setText(Descripcion);
			} else {
				// Each match of filterText is wrapped in bold blue font tags and the result is
				// rendered as HTML.
				ponenteViewHolder.getNombre().setText(Html.fromHtml(AppUtils.wrapMatches(NombreCompleto, filterText, "<b><font color='blue'>", "</font></b>")));
				ponenteViewHolder.getEmpresa().setText(Html.fromHtml(AppUtils.wrapMatches(Empresa, filterText, "<b><font color='blue'>", "</font></b>")));
				ponenteViewHolder.getCargo().setText(Html.fromHtml(AppUtils.wrapMatches(Cargo, filterText, "<b><font color='blue'>", "</font></b>")));
				ponenteViewHolder.getDescripcion().setText(Html.fromHtml(AppUtils.wrapMatches(Descripcion, filterText, "<b><font color='blue'>", "</font></b>")));
			}
			// A contact with a photo gets a URL built from its id and Config.SIZE_IMAGENES, passed
			// to the image loader. Others get the placeholder icon, which also replaces any photo
			// left on a recycled row.
			if (contacto.TieneFoto) {
				String url = Config.WS_CONTACTO_FOTO + "?idc=" + Integer.toString(contacto.IdContacto) + "&l=" + Config.SIZE_IMAGENES;
				imageLoader.displayImage(url, ponenteViewHolder.getFoto());
			} else {
				ponenteViewHolder.getFoto().setImageResource(Config.ID_ICONO_NO_IMAGE);
			}
			return convertView;
		}

		/**
		 * Each child view of the row is found on first access and cached, so rebinding a recycled
		 * row skips findViewById.
		 */
		class PonenteViewHolder {
			View rowView;
			TextView nombreView;
			TextView empresaView;
			TextView cargoView;
			TextView descripcionView;
			TextView tipoView;
			ImageView fotoView;

			PonenteViewHolder(View rowView) {
				this.nombreView = null;
				this.empresaView = null;
				this.cargoView = null;
				this.descripcionView = null;
				this.tipoView = null;
				this.fotoView = null;
				this.rowView = rowView;
			}

			ImageView getFoto() {
				if (fotoView == null)
					fotoView = (ImageView) rowView.findViewById(R.id.imgPonenteFoto);
				return fotoView;
			}

			TextView getCargo() {
				if (cargoView == null)
					cargoView = (TextView) rowView.findViewById(R.id.lblPonenteCargo);
				return cargoView;
			}

			TextView getDescripcion() {
				if (descripcionView == null) {
					descripcionView = (TextView) rowView.findViewById(R.id.lblPonenteDescripcion);
				}
				return descripcionView;
			}

			TextView getEmpresa() {
				if (empresaView == null)
					empresaView = (TextView) rowView.findViewById(R.id.lblPonenteEmpresa);
				return empresaView;
			}

			TextView getNombre() {
				if (nombreView == null)
					nombreView = (TextView) rowView.findViewById(R.id.lblPonenteNombre);
				return nombreView;
			}

			TextView getTipo() {
				if (tipoView == null)
					tipoView = (TextView) rowView.findViewById(R.id.lblPonenteTipo);
				return tipoView;
			}
		}

	}
}

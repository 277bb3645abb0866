/*
 * Lists participants from the local database in a fast-scroll ListView, using a SQL query built
 * from filters on account, search clause, group, type, interest area, favorites and free text.
 * onCreateView inflates the layout and creates the image loader and database helper that every
 * later step needs. onActivityCreated then either sends the user to login when no networking
 * profile is set or loads the unfiltered list. The options menu reloads the list with new filter
 * values through loadParticipants, which replaces the adapter each time. The inner adapter indexes
 * rows by the first letter of the name and binds each row through a lazily filled view holder,
 * handing itself to row listeners that reach back to this fragment.
 */
package es.rentador.pickpack.networking;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import es.rentador.pickpack.AppUtils;
import es.rentador.pickpack.Config;
import es.rentador.pickpack.MainActivity;
import es.rentador.pickpack.R;
import es.rentador.pickpack.image.ImageLoader;
import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.model.networking.Participante;
import es.rentador.pickpack.model.networking.ParticipanteExtendido;
import es.rentador.pickpack.model.networking.Valores;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ParticipantesFragment extends Fragment {

	/**
	 * SQL condition set only by newForSearch; when non-empty it is wrapped in parentheses, sorts
	 * results by idperfil first, caps them at 10000 rows and stops the options menu from being
	 * shown.
	 */
	private String searchFilter = "";
	/**
	 * Empty, or " and participante.idcuenta=N " from newForAccount; when set, there is no options
	 * menu, getView offers no expositor button and onDestroy leaves the drawer alone.
	 */
	private String accountFilter = "";
	private String extraFilter = "";
    /**
     * Kept across loads: a null group argument leaves it unchanged, while an empty one clears it;
     * it is matched as a substring of the grupos column.
     */
    private String groupFilter = "";
    private String tipoFilter = "todos";
	int areaIndex = 0;
	/**
	 * Text of the last load as typed, before its quotes are doubled; a non-empty value makes
	 * getView highlight matches.
	 */
	String searchText = "";

    /**
     * One listener shared by all five legend labels wired in onCreateView.
     */
    View.OnClickListener clickListener = new FiltroColorClickListener(this);

	private ImageLoader imageLoader;
	private ListView listView;
	private HorizontalScrollView legendScroll;
	TextView cimLabel;
	TextView foroLabel;
	TextView inmonextLabel;
	TextView hipLabel;
	TextView todosLabel;
    ParticipantesAdapter adapter;

	/**
	 * Created in onCreateView and used by loadParticipants, getView and FavoriteCheckListener, so
	 * none of them can run before the view exists.
	 */
	PickpackDbHelper database;

	/**
	 * Creates the participants fragment to show all participants of the instance
	 */
	public ParticipantesFragment()
	{
	}
	
	/**
	 * Creates a participants fragment to show only the ones in the given account
	 * @param idCuenta Id of the account to filter
	 * @return a participants fragment to show only the ones in the given account. If the filter is 0 or lower it will show all participants of the instance instead.
	 */
	public static ParticipantesFragment newForAccount(int idCuenta)
	{
		ParticipantesFragment frag = new ParticipantesFragment();
		if(idCuenta > 0)
		{
			// The surrounding spaces let this condition follow " where 1=1 " directly when
			// loadParticipants builds its query.
			frag.accountFilter = " and participante.idcuenta=" + idCuenta + " ";
		}
		return frag;
	}
	
	/**
	 * Creates a participants fragment to show only the ones found by the search
	 * @param where Where clause to filter the participants
	 * @return a participants fragment to show only the ones found by the search
	 */
	public static ParticipantesFragment newForSearch(String where)
	{
		ParticipantesFragment frag = new ParticipantesFragment();
		frag.searchFilter = where;
		return frag;
	}
	
	/**
	 * Installs the interest-area list from Valores.LISTA_VALORES_AREAS_INTERES_IDIOMA as the
	 * action bar's list navigation, with MainActivity receiving the selection callbacks; the host
	 * activity must be a MainActivity.
	 */
	void setupNavigationFilter()
	{
		ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
		Context context = actionBar.getThemedContext();
        ArrayAdapter<String> list = new ArrayAdapter<String>(context, R.layout.simple_dropdown_item_1line, Valores.LISTA_VALORES_AREAS_INTERES_IDIOMA);
        ((MainActivity)getActivity()).getSupportActionBar().setListNavigationCallbacks(list, (MainActivity)getActivity());
	}
	
	/**
	 * Loads the participants with the given filter
	 * @param areaIdx The area index to filter by
	 * @param group Group to filter by, or null to keep the current group filter
	 * @param favoritas true to show favorite participants only and false to show all participants
	 * @param text text to search in participants
	 */
    public void loadParticipants(int areaIdx, String group, boolean favoritas, String text){
        String sSelect;
        // A null group keeps the previous group filter, while an empty string clears it.
        if(group != null)
            groupFilter = group;
		this.areaIndex = areaIdx;

        // Filtro por tipo
        String tipoFiltro = "";
        if(tipoFilter.equals("profesional")) {
            tipoFiltro =" and participante.idtipo=1 ";
        }
        if(tipoFilter.equals("expositor")) {
            tipoFiltro =" and participante.idtipo=2 ";
        }

		// Starting from " where 1=1 " lets every later condition be appended with a leading " and
		// ". Example: account 5 and type profesional give " where 1=1  and participante.idcuenta=5
		// and participante.idtipo=1 ".
		sSelect = " where 1=1 " + accountFilter + tipoFiltro;

		// The search clause is trimmed only for this emptiness check; it is inserted as given, in
		// parentheses so any OR inside it stays grouped.
		if(!searchFilter.trim().equals(""))
		{
			sSelect += " and (" + searchFilter + ")";
		}
        if(!groupFilter.equals(""))
        {
            sSelect += " and grupos like '%" + groupFilter + "%'";
        }
		
			if(areaIdx != 0)
			{
				sSelect += sSelect.equals("") ? " where " : " and ";
				// The area is matched as a substring of areasinteres, using the entry at areaIdx
				// in LISTA_VALORES_AREAS_INTERES_ESP; index 0 adds no condition.
				sSelect += "  areasinteres like '%" + Valores.LISTA_VALORES_AREAS_INTERES_ESP.get(areaIdx) + "%' ";
			}
			if(favoritas) {
				sSelect += sSelect.equals("") ? " where " : " and ";
				// Works with the left join below: participants with no favorite row have a null
				// participantefavorito.idparticipante, so only favorites remain.
				sSelect += " participantefavorito.idparticipante is not null ";
			}

		String sCount = "";
		
		// Doubling quotes keeps the text inside its SQL literal, e.g. O'Neil becomes O''Neil. A
		// null text throws here. searchText keeps the text as typed, for the highlighting.
		String sqlText = text.replace("'", "''");
		searchText = text;
		
		if(!text.equals(""))
		{
			if(sSelect.equals(""))
			{
				sSelect +=  " where ";
			}
			else
			{
				sSelect += sSelect.equals("") ? "" : " and ";
			}
			// Free text matches as a substring in any of the four columns; for example, ana adds
			// (Nombre like '%ana%' or empresa like '%ana%' or cargo like '%ana%' or intereses like
			// '%ana%' ).
			sSelect += "  (Nombre like '%" + sqlText + "%' or empresa like '%" + sqlText + "%' or cargo like '%" + sqlText + "%' or intereses like '%" + sqlText + "%' )";
		}

        // The left join keeps every participant and turns the presence of a favorite row into
        // EsFavorito 1 or 0; the conditions built above become this query's where clause.
        sSelect = "select participante.*, case when participantefavorito.idparticipante is null then 0 else 1 end as EsFavorito  from participante left join participantefavorito on participante.idparticipante=participantefavorito.idparticipante " + sSelect;

		String sOrder = "";
		String sLimit = "";
		
		// En búsqueda se ordena primero por idperfil descendentemente
		if(!searchFilter.equals(""))
		{
			// The trailing comma puts idperfil before the name, giving " order by  idperfil desc,
			// nombre collate localized  LIMIT 10000 ".
			sOrder = " idperfil desc,";
			sLimit = " LIMIT 10000 ";
		}
		
		// With no search clause the order is just nombre under Android's localized collation,
		// which sorts by the device locale.
		List<ParticipanteExtendido> listViewArr = database.queryTable(sSelect, ParticipanteExtendido.class, sCount, " order by " + sOrder + " nombre collate localized " + sLimit);

		// Each load builds a new adapter, so the letter sections are rebuilt from the new list;
		// listeners bound to the old adapter still reach this same fragment.
		adapter = new ParticipantesAdapter(getActivity(), R.layout.row_participante, listViewArr);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Adapter over the loaded rows that also serves fast-scroll sections, one for each distinct
	 * normalized, uppercased first letter of Nombre.
	 */
	class ParticipantesAdapter extends ArrayAdapter<ParticipanteExtendido> implements SectionIndexer {
		
		/**
		 * Maps each section letter to the first position where it appears; with rows sorted by
		 * name, that is where the letter's block starts.
		 */
		private HashMap<String, Integer> sectionIndex;
		private String[] sectionTitles;

		/**
		 * The same list handed to the superclass; getView reads its rows from here.
		 */
		private List<ParticipanteExtendido> participants;
		
		public ParticipantesAdapter(Context context, int textViewResourceId, List<ParticipanteExtendido> objects)
		{
			super(context, textViewResourceId, objects);
			
			participants = objects;
			
			buildSections();
		}
		
		// Gives the row listeners access to the enclosing fragment
		ParticipantesFragment getFragment()
		{
			return ParticipantesFragment.this;
		}
		
		private void buildSections()
		{
			sectionIndex = new HashMap<String, Integer>();
			sectionIndex.clear();
			
			int participantCount = participants.size();
			
			for(int x = 0; x < participantCount; x++)
			{
				Participante participant = participants.get(x);
				// The first character goes through AppUtils.normalizeText and is then uppercased;
				// an empty Nombre gives the key "", and a null Nombre would throw here.
				String letter = AppUtils.normalizeText(participant.Nombre.length() > 0 ? participant.Nombre.substring(0, 1) : "").toUpperCase();
				
				// Only the first occurrence is stored; for example, names Ana, Alberto, Bea give A
				// to 0 and B to 2.
				if(!sectionIndex.containsKey(letter))
				{
					sectionIndex.put(letter, x);
				}
			}
			
			Set<String> sectionLetters = sectionIndex.keySet();
			ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
			// Titles are sorted by plain String order, so the "" key for empty names, if present,
			// comes first.
			Collections.sort(sectionList);
			
			sectionTitles = new String[sectionList.size()];
			sectionList.toArray(sectionTitles);
		}
		
		@Override
		public int getPositionForSection(int section)
		{
			// Sections past the end fall back to position 0; otherwise the title's first position
			// is returned, e.g. section 1 of [A, B] with B at 2 gives 2.
			if(section < sectionTitles.length)
				return sectionIndex.get(sectionTitles[section]);
			
			return 0;
		}
		
		
		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
			// Rebuilding after every data change keeps the index in step with the list contents.
			buildSections();
		}

		@Override
		public int getSectionForPosition(int position)
		{
			return 1;
		}

		@Override
		public Object[] getSections()
		{
			return sectionTitles;
		}
		
		/**
		 * Binds one row: it reuses the holder of a recycled view or inflates row_participante and
		 * tags it, then sets group markers, type text, the expositor button, plain or highlighted
		 * text, images and the favorite box. Each visibility and listener is set on every call,
		 * since a recycled row still carries the previous participant's state.
		 */
		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ParticipanteExtendido part = participants.get(position);
			
			// Each accessor looks up its child view on first use and caches it, so findViewById
			// runs once per child per row view rather than on every bind.
			class ParticipanteViewHolder
			{
				View rowView;

                TextView nombreText = null;
				TextView empresaText = null;
				TextView cargoText = null;
				TextView interesesText = null;
				TextView tipoText = null;
				TextView areasText = null;
				ImageView logoImage = null;
				ImageView fotoImage = null;
				FrameLayout conferenciaFrame = null;
				FrameLayout foroFrame = null;
				FrameLayout inmonextFrame = null;
				FrameLayout hipFrame = null;
				LinearLayout masDatosLayout = null;
				Button conversacionButton = null;
				Button expositorButton = null;
				LinearLayout gruposLayout = null;
                CheckBox favoriteBox = null;

				ParticipanteViewHolder(View view)
				{
					rowView = view;
				}
				
				Button conversacionView()
				{
					if(conversacionButton == null)
					{
						conversacionButton = (Button) rowView.findViewById(R.id.btnParticipanteIRaConversacion);
					}

					return conversacionButton;
				}                

				Button expositorView()
				{
					if(expositorButton == null)
					{
						expositorButton = (Button) rowView.findViewById(R.id.btnParticipanteIRaExpositor);
					}

					return expositorButton;
				}
				
				CheckBox favoriteView()
				{
					if(favoriteBox == null)
					{
						favoriteBox = (CheckBox) rowView.findViewById(R.id.chkParticipanteFavorito);
					}

					return favoriteBox;
				}
				
				FrameLayout conferenciaView()
				{
					if(conferenciaFrame == null)
					{
						conferenciaFrame = (FrameLayout) rowView.findViewById(R.id.flColorConferencia);
					}

					return conferenciaFrame;
				}
				
				FrameLayout foroView()
				{
					if(foroFrame == null)
					{
						foroFrame = (FrameLayout) rowView.findViewById(R.id.flColorForo);
					}

					return foroFrame;
				}
				
				FrameLayout inmonextView()
				{
					if(inmonextFrame == null)
					{
						inmonextFrame = (FrameLayout) rowView.findViewById(R.id.flColorInmonext);
					}

					return inmonextFrame;
				}
				
				FrameLayout hipView()
				{
					if(hipFrame == null)
					{
						hipFrame = (FrameLayout) rowView.findViewById(R.id.flColorhip);
					}

					return hipFrame;
				}
				
				ImageView fotoView()
				{
					if(fotoImage == null)
					{
						fotoImage = (ImageView) rowView.findViewById(R.id.imgParticipanteFoto);
					}

					return fotoImage;
				}
				
				ImageView logoView()
				{
					if(logoImage == null)
					{
						logoImage = (ImageView) rowView.findViewById(R.id.imgParticipanteLogo);
					}

					return logoImage;
				}
				
				TextView areasView()
				{
					if(areasText == null)
					{
						areasText = (TextView) rowView.findViewById(R.id.lblParticipanteAreasInteres);
					}

					return areasText;
				}
				
				TextView cargoView()
				{
					if(cargoText == null)
					{
						cargoText = (TextView) rowView.findViewById(R.id.lblParticipanteCargo);
					}

					return cargoText;
				}
				
				TextView empresaView()
				{
					if(empresaText == null)
					{
						empresaText = (TextView) rowView.findViewById(R.id.lblParticipanteEmpresa);
					}

					return empresaText;
				}
				
				TextView interesesView()
				{
					if(interesesText == null)
					{
						interesesText = (TextView) rowView.findViewById(R.id.lblParticipanteIntereses);
					}

					return interesesText;
				}
				
				TextView nombreView()
				{
					if(nombreText == null)
					{
						nombreText = (TextView) rowView.findViewById(R.id.lblParticipanteNombre);
					}

					return nombreText;
				}
				
				TextView tipoView()
				{
					if(tipoText == null)
					{
						tipoText = (TextView) rowView.findViewById(R.id.lblParticipanteTipoContacto);
					}

					return tipoText;
				}
				
				LinearLayout gruposView()
				{
					if(gruposLayout == null)
					{
						gruposLayout = (LinearLayout) rowView.findViewById(R.id.llRowParticipanteGrupos);
					}

					return gruposLayout;
				}                
				

				LinearLayout masDatosView()
				{
					if(masDatosLayout == null)
					{
						masDatosLayout = (LinearLayout) rowView.findViewById(R.id.llParticipanteMasDatos);
					}

					return masDatosLayout;
				}                
			};
			
			ParticipanteViewHolder viewHolder = null;
			
            if (convertView == null) {
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                convertView = layoutInflater.inflate(R.layout.row_participante, parent, false);

				viewHolder = new ParticipanteViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ParticipanteViewHolder) convertView.getTag();
            }
			
			String nombre = part.Nombre;
            String sEmpresa = part.Empresa;
            String cargo = part.Cargo;
            String intereses = part.Intereses;
			String areasInteres = part.AreasInteres;
			
			// Hidden on every bind, since a recycled row may have shown it.
			viewHolder.masDatosView().setVisibility(View.GONE);
			
			// Group membership is an uppercase substring test; e.g. grupos "cim,foro" shows the
			// conferencia and foro markers and hides the other two. A null Grupos would throw
			// here.
			String gruposParticipante = part.Grupos.toUpperCase();
			final int idParticipante = part.IdParticipante;
			
			viewHolder.conversacionView().setOnClickListener(new AbrirConversacionClickListener(this, idParticipante));
			viewHolder.gruposView().setVisibility(Config.multiRole ? View.VISIBLE : View.INVISIBLE);
			viewHolder.conferenciaView().setVisibility(gruposParticipante.contains("CIM") ? View.VISIBLE : View.INVISIBLE);
			viewHolder.foroView().setVisibility(gruposParticipante.contains("FORO") ? View.VISIBLE : View.INVISIBLE);
			viewHolder.inmonextView().setVisibility(gruposParticipante.contains("INMONEXT") ? View.VISIBLE : View.INVISIBLE);
			viewHolder.hipView().setVisibility(gruposParticipante.contains("APP") ? View.VISIBLE : View.INVISIBLE);
			
			viewHolder.areasView().setText(areasInteres);
			// The expositor button is reset to hidden with no listener, and enabled below only for
			// type 2 rows whose account has a matching expositor row.
			viewHolder.expositorView().setVisibility(View.GONE);
			viewHolder.expositorView().setOnClickListener(null);
			
			switch(part.IdTipo) {
                case 1:
                    viewHolder.tipoView().setText(R.string.visitante_profesional);
                    break;
                case 2:
                    viewHolder.tipoView().setText(R.string.tipo_expositor);
                    // Only in the fragment with no account filter; each bound type 2 row runs one
                    // query checking that an expositor whose idexpositor equals the participant's
                    // IdCuenta exists.
                    if(accountFilter.equals(""))
                    {
                        List<Integer> idExpositores = database.queryColumn(Integer.class, "select idexpositor from expositor where idexpositor=" + part.IdCuenta);
                        if(idExpositores.size() > 0)
                        {
                            int idExpositor = part.IdCuenta;
                            viewHolder.expositorView().setVisibility(View.VISIBLE);
                            viewHolder.expositorView().setOnClickListener(new ExpositorClickListener(this, idExpositor));
                        }
                    }
                    break;
                default:
                    viewHolder.tipoView().setText("");
                    break;
            }
			// The type label is shown only when type filtering is configured, although its text is
			// set either way.
			viewHolder.tipoView().setVisibility(Config.TIENE_FILTRO_PARTICIPANTES_TIPO ? View.VISIBLE : View.GONE);
			// The highlight markup is HTML, hence Html.fromHtml below; the raw searchText is used,
			// not the quote-doubled SQL form.
			if(searchText.equals(""))
			{
                viewHolder.nombreView().setText(nombre);
                viewHolder.empresaView().setText(sEmpresa);
                viewHolder.cargoView().setText(cargo);
                viewHolder.interesesView().setText(intereses);
			}
			else
			{
                // Resalta en negrita y en azul searchText en nombre, sEmpresa, cargo e intereses
                viewHolder.nombreView().setText(Html.fromHtml(AppUtils.wrapMatches(nombre, ParticipantesFragment.this.searchText, "<b><font color='blue'>", "</font></b>")));
                viewHolder.empresaView().setText(Html.fromHtml(AppUtils.wrapMatches(sEmpresa, ParticipantesFragment.this.searchText, "<b><font color='blue'>", "</font></b>")));
                viewHolder.cargoView().setText(Html.fromHtml(AppUtils.wrapMatches(cargo, ParticipantesFragment.this.searchText, "<b><font color='blue'>", "</font></b>")));
                viewHolder.interesesView().setText(Html.fromHtml(AppUtils.wrapMatches(intereses, ParticipantesFragment.this.searchText, "<b><font color='blue'>", "</font></b>")));
			}
			if(part.TieneFoto)
			{
                viewHolder.fotoView().setVisibility(View.VISIBLE);

                // Photo and logo URLs are keyed by IdPerfil rather than IdParticipante and carry
                // the configured image size.
                String url  = Config.WS_NETW_PERFIL_FOTO + "&id=" + Integer.toString(part.IdPerfil) + "&lado=" + Config.SIZE_IMAGENES;
				imageLoader.displayImage(url, viewHolder.fotoView());
			}
			else
			{
                viewHolder.fotoView().setVisibility(View.GONE);
			}
			if(part.TieneLogo)
			{
                viewHolder.logoView().setVisibility(View.VISIBLE);

                String url  = Config.WS_NETW_PERFIL_LOGO + "&id=" + Integer.toString(part.IdPerfil) + "&lado=" + Config.SIZE_IMAGENES;
                imageLoader.displayImage(url, viewHolder.logoView());
			}
			else
			{
                viewHolder.logoView().setVisibility(View.GONE);
			}
                // The listener is set before setChecked; setChecked does not fire an
                // OnClickListener, so restoring the stored state writes nothing to the database.
                viewHolder.favoriteView().setOnClickListener(new FavoriteCheckListener(this, part));
                viewHolder.favoriteView().setChecked(part.EsFavorito);
            return convertView;
        }
    }

	/**
	 * Runs after onCreateView, relying on listView, the labels and database: it enables the
	 * options menu only for the unfiltered fragment, makes fast scroll always visible from
	 * Honeycomb on, then either redirects to login or performs the first load.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(accountFilter.equals("") && searchFilter.equals(""))
		{
			setHasOptionsMenu(true);
		}

		listView.setFastScrollEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			listView.setFastScrollAlwaysVisible(true);
		}

        // With no networking profile the user is told to log in, this fragment removes itself and
        // LoginActivity starts; nothing is loaded.
        if(Config.ID_PERFIL_NETWORKING == 0)
		{
			Toast.makeText(getActivity(), getString(R.string.need_login), Toast.LENGTH_LONG).show();
			getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();

			Intent mainIntent = new Intent(getActivity(), LoginActivity.class);
			startActivity(mainIntent);
		}
		else
		{
			// Legend labels appear only for roles found in Config.roles, matched by uppercase
			// substring just like the row group markers.
			String roles = Config.roles.toUpperCase();
			cimLabel.setVisibility(roles.contains("CIM") ? View.VISIBLE : View.GONE);
			foroLabel.setVisibility(roles.contains("FORO") ? View.VISIBLE : View.GONE);
			inmonextLabel.setVisibility(roles.contains("INMONEXT") ? View.VISIBLE : View.GONE);
			hipLabel.setVisibility(roles.contains("APP") ? View.VISIBLE : View.GONE);

			// First load: every area, an empty group (which also clears groupFilter), no favorites
			// filter and no text.
			loadParticipants(0, "", false, "");

			// Empty view
	        TextView emptyText = new TextView(getActivity());
	        // The empty text is added to the list's parent and shown by the ListView only while
	        // the adapter has no rows.
	        emptyText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	        emptyText.setGravity(Gravity.CENTER);
	        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
	        emptyText.setTextColor(getResources().getColor(R.color.Principal));
	        emptyText.setText(getString(R.string.noHayDatos));
	        emptyText.setVisibility(View.GONE);
	        ((ViewGroup)listView.getParent()).addView(emptyText);
	        listView.setEmptyView(emptyText);

			listView.setOnItemClickListener(new ParticipanteItemClickListener(this));
		}
	};
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing removes items already in the menu, so only the participantes menu is shown.
		menu.clear();
		inflater.inflate(R.menu.participantes, menu);

		// With the filter enabled, the action bar shows the interest-area drop-down; otherwise it
		// uses standard navigation.
		if(Config.TIENE_FILTRO_PARTICIPANTES)
		{
			((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			setupNavigationFilter();
		}
		else
		{
			((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}

		((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
		((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.opcion_participantes));	
		
		SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.participantes_action_search));
        MenuItem tipo = menu.findItem(R.id.participantes_tipo);

        // The type item appears only when type filtering is configured, the same switch that shows
        // the type label in each row.
        tipo.setVisible(Config.TIENE_FILTRO_PARTICIPANTES_TIPO);
		
		search.setOnQueryTextListener(new BusquedaTextListener(this));
		search.setOnCloseListener(new BusquedaCloseListener(this));
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	// Creates the participants list
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View llParticipantesList = inflater.inflate(R.layout.fragment_listado_participantes, null);

		listView = ((ListView) llParticipantesList.findViewById(R.id.lvParticipantes));
		
		legendScroll = (HorizontalScrollView) llParticipantesList.findViewById(R.id.hsvLeyenda);
		cimLabel = (TextView) llParticipantesList.findViewById(R.id.lblCIM);
		foroLabel = (TextView) llParticipantesList.findViewById(R.id.lblFORO);
		inmonextLabel = (TextView) llParticipantesList.findViewById(R.id.lblINMONEXT);
		hipLabel = (TextView) llParticipantesList.findViewById(R.id.lblhip);
        todosLabel = (TextView) llParticipantesList.findViewById(R.id.lblTODOS);

        cimLabel.setOnClickListener(clickListener);
        foroLabel.setOnClickListener(clickListener);
        inmonextLabel.setOnClickListener(clickListener);
        hipLabel.setOnClickListener(clickListener);
        todosLabel.setOnClickListener(clickListener);
		
		// The color legend is shown only in multi-role setups, the same switch that shows the
		// group markers in each row.
		legendScroll.setVisibility(Config.multiRole ? View.VISIBLE : View.GONE);
		
		// Both are created here, so loadParticipants and getView must not run before onCreateView.
		imageLoader = new ImageLoader(getActivity());

		database = new PickpackDbHelper(getActivity());
		
		return llParticipantesList;
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		// Only the unfiltered fragment unlocks the drawer, which needs the host activity to still
		// be a MainActivity.
		if(accountFilter.equals(""))
		{
			((MainActivity) getActivity()).unlockDrawer();
		}
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            case R.id.lisParticipantes_favoritas:
                // The item's title holds its state: "desmarcado" switches to favorites only with
                // the on icon, any other title switches back to all. Both branches reset area and
                // text and clear the group filter.
                if ( item.getTitle().toString().equals("desmarcado") ) {
                    item.setIcon(R.drawable.btn_on_favoritas);
                    item.setTitle("marcado");
                    loadParticipants(0, "", true, "");
                } else {
                    item.setIcon(R.drawable.btn_off_favoritas_white);
                    item.setTitle("desmarcado");
                    loadParticipants(0, "", false, "");
                }

                break;
                case R.id.participantes_tipo:
                    String filtro = "todos";
                    if(item.getTitle().equals( getString(R.string.todos)) )
                    {
                        item.setTitle(getString(R.string.prof));
                        filtro = "profesional";
                    }
                    else if(item.getTitle().equals( getString(R.string.prof)) )
                    {
                        item.setTitle(getString(R.string.expo));
                        filtro = "expositor";
                    }
                    else
                    {
                        item.setTitle(getString(R.string.todos));
                        filtro = "todos";
                    }
                    tipoFilter = filtro;
                    loadParticipants(0, "", false, "");
                    break;

		}

		// The superclass result is returned even for the items handled above.
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Lists exhibitors, activities or news from the local database in one list screen. onCreateView
 * picks the kind from the fragment tag, the sector filter and the arguments, and opens the
 * database. onActivityCreated then runs the first empty search. search builds one SQL query for
 * the current kind, refills the matching list field in place and binds or refreshes that kind's
 * adapter, so each adapter keeps pointing at the same list. The menu sends search text and the
 * favorites and visited toggles back into search. Row taps open an exhibitor card: on tablets the
 * side pane is reset and refreshed, and on phones a new fragment is pushed onto the back stack.
 */
package es.rentador.pickpack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import es.rentador.pickpack.image.ImageLoader;
import es.rentador.pickpack.model.ActividadExpositor;
import es.rentador.pickpack.model.Expositor;
import es.rentador.pickpack.model.ExpositorExtendido;
import es.rentador.pickpack.model.NoticiaExpositor;
import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.model.Sector;
import es.rentador.pickpack.model.networking.Valores;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ExhibitorListFragment extends ListFragment  {

	private SearchView searchView;
	ListView listView;
	ExpositorAdapter expositorAdapter;
	ActividadAdapter actividadAdapter;
	NoticiaAdapter noticiaAdapter;

	/**
	 * The three lists are created once and only cleared and refilled by search. Each adapter is
	 * built around the same list object, so replacing a list instead of refilling it would leave
	 * its adapter showing the old rows.
	 */
	List<ExpositorExtendido> expositores = new ArrayList<ExpositorExtendido>();
	List<NoticiaExpositor> noticias = new ArrayList<NoticiaExpositor>();
	List<ActividadExpositor> actividades = new ArrayList<ActividadExpositor>();
	
	PickpackDbHelper database;
	MenuItem favoritasItem, visitadosItem;
	ImageLoader imageLoader;
	/**
	 * Selects which query search runs, which list onListItemClick reads and which menu items show.
	 * onCreateView sets it to "expositor", "actividad" or "noticia".
	 */
	public String tipo = "expositor";
	/**
	 * Taken from the "filtro" argument and appended as given to every query, after the other
	 * conditions and before "order by". It therefore has to be a complete continuation of the
	 * where clause, such as " and ...".
	 */
	String filtro = "";
	/**
	 * When true, onCreateOptionsMenu switches the action bar to list navigation and fills its
	 * spinner with sectors.
	 */
	boolean filtroSector = true;
	/**
	 * When true, search matches a sector by its text from Valores, and the menu fills the
	 * navigation list from the language list. When false, search matches by sector code, highlight
	 * and id.
	 */
	boolean sectorByLanguage = false;
	/**
	 * The two "oficial" flags switch search to queries without the exhibitor join and the sector
	 * condition. They also make onListItemClick skip opening the exhibitor card.
	 */
	boolean noticiasOficial = false;
	boolean actividadesOficial = false;
	String title;
	/**
	 * Set only through newInstance. A non-empty value forces the exhibitor list, suppresses the
	 * options menu and adds a LIKE condition on expositor.sector. It must not be null, because
	 * onCreateView, onActivityCreated and search call equals on it.
	 */
	String sectorFilter = "";
	
	/**
	 * Text shown in place of the list while it has no rows. It is created in onCreateView and
	 * handed to the ListView in onActivityCreated.
	 */
	TextView emptyView;

	/**
	 * An empty string means no sector filter. Any other text is matched as a substring of each
	 * exhibitor's sector column.
	 */
	public static ExhibitorListFragment newInstance(String sectorFilter) {
		ExhibitorListFragment f = new ExhibitorListFragment();
		f.sectorFilter = sectorFilter;
		return f;
	}
		
	/**
	 * Sector id 0 adds no sector condition, and the highlight join then compares against idsector
	 * 0.
	 */
	public void search(String search){
		search(search, false, false, 0);
	}
	public void search(String search, boolean onlyFavorites, boolean onlyVisited){
		search(search, onlyFavorites, onlyVisited, 0);
	}
	
	/**
	 * Builds the conditions favoritos, visitados and q, then appends them, followed by filtro, to
	 * the query for the current tipo. An empty result leaves the list and adapter untouched and
	 * only shows a toast, so a search with no matches never blanks the previous rows. The
	 * favorites and visited flags only work in the exhibitor query, because only it left-joins
	 * those tables. The database field must already be open, so this may only run after
	 * onCreateView.
	 */
	public void search(String search, boolean onlyFavorites, boolean onlyVisited, int sectorId){
		// Doubles single quotes so the term can sit inside the '...' LIKE literals below, e.g.
		// O'Neil becomes O''Neil. The adapters receive the term as typed as their filter.
		String typed = search;
		search = search.replace("'", "''");
		
		// A non-null idexpositor from the left join means the exhibitor has a row in the favorites
		// or visited table, so these conditions keep only marked exhibitors.
		String favoritos = "";
		String visitados = "";
		String q = "";
		if (onlyFavorites){
			favoritos = " and expositorfavorito.idexpositor is not null ";
		}
		if (onlyVisited){
			visitados = " and expositorvisitado.idexpositor is not null ";
		}
		
		// For example, a sectorFilter of "Moda" adds " and expositor.sector like '%Moda%' ",
		// matching any sector text that contains it.
		if (!sectorFilter.equals("")) {
			q = " and expositor.sector like '%" + escapeLiteral(sectorFilter) +"%' ";
		}
		
		// Both branches assign q afresh, so a non-zero sectorId replaces the sectorFilter
		// condition instead of adding to it.
		if (sectorByLanguage){
			if (sectorId!=0){
				String s = Valores.LISTA_VALORES_SECTOR_ESP.get(sectorId);
				q = " and expositor.sector like '%" + escapeLiteral(s) +"%' ";				
			}
		}
		else {
			// Looks up the sector row by id; get(0) throws if no sector has that id. The condition
			// accepts an exhibitor that has a product whose sector code starts with the sector's
			// code, is highlighted in this sector, or lists the id in its comma-separated sector
			// column. Example: a sector value "3,12,7" becomes ",3,12,7,". The pattern '%,12,%'
			// matches it for sectorId 12, while '%,1,%' for sectorId 1 does not, because the
			// commas stop partial numbers from matching.
			if (sectorId!=0){
				@SuppressWarnings("unchecked")
				List<Sector> sectores =  database.query(Sector.class, " where idsector=" + sectorId, " ");
				String codigoSector = sectores.get(0).Codigo;
				q = " and (expositor.idexpositor " +    
						" in (select idexpositor from producto where codigosector " +
						" like '" + escapeLiteral(codigoSector) + "%') " +
						" or expositordestacado.idexpositordestacado is not null " +
						" or ',' || expositor.sector || ',' like  '%," + sectorId + ",%'   ) ";
			}
		}

		
		//Si se está en una ventana de expositores.
		if (tipo.equals("expositor")) {
			// Rows whose tipo is 4 are left out. The term is matched against name, description,
			// stand, and the description or brand of any product. EsFavorito, EsVisitado and
			// EsDestacado become 0 or 1 from the left joins. TieneDestacados is 1 when the sum of
			// the sector ids in the exhibitor's highlight rows is positive. Rows highlighted in
			// the chosen sector sort first, then by orden, then by name in the localized
			// collation.
			String sql =
					" select expositor.*, "+
					" case when expositorfavorito.idexpositor is null then 0 else 1 end as EsFavorito,  " + 
					" case when expositorVisitado.idexpositor is null then 0 else 1 end as EsVisitado,  " +
					" case when expositordestacado.idexpositordestacado is null then 0 else 1 end as EsDestacado,  " +
					" (select case when sum(expositordestacado.idsector)>0 then 1 else 0 end  from expositordestacado where idexpositordestacado=expositor.idexpositor) as TieneDestacados  "+
					" from expositor  "+
					" left join expositorfavorito on expositor.idexpositor=expositorfavorito.idexpositor  "+
					" left join expositorvisitado on expositor.idexpositor=expositorvisitado.idexpositor  "+
					" left join expositordestacado on expositor.idexpositor=expositordestacado.idexpositordestacado and " +
					" 		expositordestacado.idsector= " +sectorId + " "+
					" where expositor.tipo<>4 " +
					" and ( expositor.NombreComercial like '%" + search + "%' "+
					" or expositor.descripcion like '%" + search + "%' or expositor.stand like '%" + search + "%' " +
					" or expositor.idexpositor in " +
					" (select idexpositor from producto where producto.descripcion like  '%" +search+ "%' or producto.marca like '%" +search+ "%')  " +
					" )"+
					favoritos+
					visitados+
					q+
					filtro+
					" order by  case when expositordestacado.idexpositordestacado is null then 0 else 1 end desc  ,orden,nombrecomercial collate localized ";
			// Each result column is mapped onto the ExpositorExtendido field of the same name,
			// including the computed flags.
			List<ExpositorExtendido> t = 
					database.query(sql, ExpositorExtendido.class);
			// Before any adapter exists, a first search with no rows leaves the list without an
			// adapter, and the ListView then shows emptyView.
			if (t.size()>0) {
				expositores.clear();
				expositores.addAll(t);
				// The first non-empty result creates and binds the adapter. Later results only
				// update its highlight filter and notify it, which also rebuilds the letter
				// sections through the ExpositorAdapter override.
				if (expositorAdapter == null){
					expositorAdapter = new ExpositorAdapter(getActivity(), R.layout.row_expositor, expositores, typed);
					setListAdapter(expositorAdapter);
				} else {
					expositorAdapter.filter = typed;
					expositorAdapter.notifyDataSetChanged();					
				}
				//Si está en un "row" de tablet (está seleccionando una pestaña / fragment)
				if (((BaseActivity)getActivity()).isTablet)  {
					// On tablets the first row is checked, and the card pane in R.id.fragmentFicha
					// is reset and refreshed. That pane must hold an ExpositorViewPagerFragment,
					// or the casts throw.
					listView.setItemChecked(0, true);
					((ExpositorViewPagerFragment) getFragmentManager().findFragmentById(R.id.fragmentFicha)).reset();
					((ExpositorViewPagerFragment) getFragmentManager().findFragmentById(R.id.fragmentFicha)).refresh();
				}
			}
			else {
				Toast.makeText(getActivity(), getString(R.string.noSehanEncontradoExpositores) , Toast.LENGTH_LONG).show();
			}
		}
		
		
		//Si se está en una ventana de noticias de expositores.
		else if (tipo.equals("noticia")) {
			// Only validated news whose exhibitor has tipo 2 is kept, because the join is an inner
			// join. The newest id comes first.
			String sql = 
				" select noticia.*,expositor.nombrecomercial as NombreExpositor  "+
				" from noticia inner join expositor on noticia.idexpositor=expositor.idexpositor and expositor.tipo=2 "+
				" left join expositordestacado on expositor.idexpositor=expositordestacado.idexpositordestacado and " +
				" 		expositordestacado.idsector= " +sectorId + " "+
				" where noticia.validada=1 "+
				" and (noticia.titulo like '%"+search+"%' "+
				" or expositor.nombrecomercial like '%"+search+"%') "+q+filtro+
				" order by idnoticia desc ";
			
			// Replaces the whole query. Only news posted under Config.app.IdAgendaOficial is kept,
			// NombreExpositor is an empty string, and q is not applied, so sector choices have no
			// effect here.
			if(noticiasOficial)
				sql = "select noticia.*,'' as NombreExpositor  "+
				" from noticia where noticia.validada=1 " +
				" and noticia.idexpositor="+ Integer.toString(Config.app.IdAgendaOficial) +" and " +
				" (noticia.titulo like '%"+search+"%' "+
				" or noticia.descripcion like '%"+search+"%') " +
				filtro+" order by idnoticia desc ";

			
			List<NoticiaExpositor> t = database.query(sql, NoticiaExpositor.class);
			if (t.size()>0) {
				noticias.clear();
				noticias.addAll(t);
				if (noticiaAdapter == null){
					noticiaAdapter  = new NoticiaAdapter(getActivity(), R.layout.row_noticia, noticias, typed);
					setListAdapter(noticiaAdapter);
				}else {
					noticiaAdapter.filter = typed;
					noticiaAdapter.notifyDataSetChanged();					
				}
				//Si está en un "row" de tablet (está seleccionando una pestaña / fragment)
				if (((BaseActivity)getActivity()).isTablet)  {
					// Unlike the exhibitor branch, the card pane is only refreshed here, not
					// reset.
					listView.setItemChecked(0, true);
					((ExpositorViewPagerFragment) getFragmentManager().findFragmentById(R.id.fragmentFicha)).refresh();
				}
			}
			else {
				Toast.makeText(getActivity(), getString(R.string.noSehanEncontradoNoticias) , Toast.LENGTH_LONG).show();
			}
		}
		
		//Si se está en una ventana de actividades.
		else if (tipo.equals("actividad")) {
			// Validated activities of tipo 2 exhibitors, matched on title, description or
			// exhibitor name and ordered by horario.
			String sql = 
					" select actividad.*,expositor.nombrecomercial as NombreExpositor " +
					" from actividad  " +
					" inner join expositor on actividad.idexpositor=expositor.idexpositor and expositor.tipo=2  " +
					" left join expositordestacado on expositor.idexpositor=expositordestacado.idexpositordestacado and " +
					" 		expositordestacado.idsector= " +sectorId + " "+
					" where actividad.validada=1  " +
					" and (actividad.titulo like '%"+search+"%' " +
					" or actividad.descripcion like '%"+search+"%' " +
					" or expositor.nombrecomercial like '%"+search+"%') "+q+filtro+
					" order by horario  ";
			
			// Replaces the whole query with every validated activity, without an exhibitor join or
			// sector condition. NombreExpositor is an empty string.
			if(actividadesOficial)
				sql = 
				" select actividad.*,'' as NombreExpositor " +
				" from actividad  " +
				" where actividad.validada=1  " +
				" and (actividad.titulo like '%"+search+"%' " +
				" or actividad.descripcion like '%"+search+"%') " +
				filtro+
				" order by horario ";

			// The same refill-in-place pattern as the exhibitor branch, so actividadAdapter keeps
			// its list reference.
			List<ActividadExpositor> t = database.query(sql, ActividadExpositor.class);
			if (t.size()>0) {
				actividades.clear();
				actividades.addAll(t);
				if (actividadAdapter == null){
					actividadAdapter  = new ActividadAdapter(getActivity(), R.layout.row_actividad, actividades, typed);
					setListAdapter(actividadAdapter);
				} else {
					actividadAdapter.filter = typed;
					actividadAdapter.notifyDataSetChanged();					
				}
				//Si está en un "row" de tablet (está seleccionando una pestaña / fragment)
				if (((BaseActivity)getActivity()).isTablet)  {
					listView.setItemChecked(0, true);
					((ExpositorViewPagerFragment) getFragmentManager().findFragmentById(R.id.fragmentFicha)).refresh();
				}
			} 
			else {
				Toast.makeText(getActivity(), getString(R.string.noSehanEncontradoActividades) , Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Doubles single quotes for values placed inside '...' literals. A null value comes back as
	 * null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Reacts only when this instance is the fragment in R.id.container, so other instances of this
	 * class in the layout ignore the item. Each toggle keeps its on or off state in its menu item
	 * title. It reads the other toggle's title so that both filters carry into the new search,
	 * which always uses an empty term.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (!this.equals(getFragmentManager().findFragmentById(R.id.container)))
			return false;
		
		switch (item.getItemId()) {
	    case R.id.lisexpo_favoritas:
			boolean visitados = false;
			// Visited counts as on only when its title is exactly "Visitados".
			if (visitadosItem.getTitle().toString().equals("Visitados")) {
				visitados = true;
			}
	    	if (tipo.equals("expositor")) {
				favoritasItem = item;
		    	// Only "desmarcado" turns favorites on. Any other title turns it off and sets the
		    	// title back to "desmarcado", so the two titles alternate.
		    	if (item.getTitle().toString().equals("desmarcado")) {
			    	item.setIcon(R.drawable.btn_on_favoritas);
					item.setTitle("marcado");
					search("", true, visitados);
				}
				else {
					item.setIcon(R.drawable.btn_off_favoritas_white);
					item.setTitle("desmarcado");
					search("", false, visitados);
				}
	    	}
			return super.onOptionsItemSelected(item);
		// favoritasItem is assigned in onCreateOptionsMenu, so this branch depends on the menu
		// having been created first.
		case R.id.lisexpo_visitados:
			boolean favoritos = false;
			if (favoritasItem.getTitle().toString().equals("marcado")) {
				favoritos = true;
			}
	    	if (tipo.equals("expositor")) {
				visitadosItem = item;
				// "No visitados" turns the visited filter on. Any other title turns it off and
				// sets "No visitados", so the two titles alternate.
				if (item.getTitle().toString().equals("No visitados")) {
			    	item.setIcon(R.drawable.btn_check_buttonless_on);
					item.setTitle("Visitados");
					search("", favoritos, true);
				}
				else {
					item.setIcon(R.drawable.btn_check_buttonless_off_white);
					item.setTitle("No visitados");
					search("", favoritos, false);
				}
	    	}
	    	return super.onOptionsItemSelected(item);
		case R.id.expo_action_search:
			return super.onOptionsItemSelected(item);
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The tag is lowercased and tested by prefix. The checks run in order, so a later match
	 * overrides an earlier one. Example: the tag "Agenda_1" becomes "agenda_1", starts with
	 * "agenda", and gives tipo "actividad" with the activities title. A tag matching none leaves
	 * tipo at its current value and the exhibitors title.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		//Se obtiene el tag, o lo que sería la ventana a la que hace referencia este fragment.
		//Puede ser "expositor", "actividad", "noticia", etc.
		String tag = "expositor";
		if (getTag() != null)
			tag = getTag().toLowerCase();
		
		//Con un filtro de sector siempre se listan expositores.
		if (!sectorFilter.equals("")) {
			tag = "expositor";
		}
		
		
		//Cargamos el título de la página en función de a qué página queremos ir.
		title = getString(R.string.opcion_expositores);
		
		if (tag.startsWith("expositor")) {
			tipo = "expositor";
			title = getString(R.string.opcion_expositores);
		}
		if (tag.startsWith("actividad") || tag.startsWith("agenda")) {
			tipo = "actividad";
			title = getString(R.string.opcion_actividades);
		}
		if (tag.startsWith("noticia")) {
			tipo = "noticia";
			title = getString(R.string.opcion_noticias);
		}
		
		// Arguments override what the tag chose. "titulo" replaces the title picked above.
		Bundle extras = getArguments();
		if (extras!=null) {			
			if (extras.containsKey("filtro"))
				filtro=extras.getString("filtro");
			// Both "filtro_sector" and "filtro_sector_texto" write filtroSector. When both are
			// present the second one read, "filtro_sector_texto", decides.
			if (extras.containsKey("filtro_sector")){
				filtroSector=extras.getBoolean("filtro_sector");
			}
			if (extras.containsKey("filtro_sector_texto")){
				filtroSector=extras.getBoolean("filtro_sector_texto");
			}
			if (extras.containsKey("noticias_oficial")){
				noticiasOficial=extras.getBoolean("noticias_oficial");
			}
			if (extras.containsKey("actividades_oficial")){
				actividadesOficial=extras.getBoolean("actividades_oficial");
			}
			if (extras.containsKey("titulo")){
				title=extras.getString("titulo");
			}
		}
		
		// The layout is inflated without a parent and emptyView is appended to it. The cast below
		// requires the layout's root to be a ViewGroup.
		View v = inflater.inflate(R.layout.listado_expositor, null);
		
		//Utilizado para dar un texto en el caso de lista vacía
		emptyView = new TextView(getActivity());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); 
		emptyView.setLayoutParams(lp);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		emptyView.setTextColor(getResources().getColor(R.color.Principal));
		emptyView.setText(getString(R.string.noHayDatos));
		// Starts hidden. Once setEmptyView is called in onActivityCreated, the ListView shows or
		// hides it according to the adapter's contents.
		emptyView.setVisibility(View.GONE);
		((ViewGroup)v).addView(emptyView);
		
		// Both are created here because the first search and every getView call in
		// onActivityCreated and later depend on them.
		imageLoader = new ImageLoader(getActivity());
		database = new PickpackDbHelper(getActivity());
		database.getDatabase();
		
		return v;
	}
	
	/**
	 * Runs after onCreateView, so database and emptyView already exist. The options menu is only
	 * requested when no sectorFilter is set.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (sectorFilter.equals("")) {
			setHasOptionsMenu(true);
		}
		listView = getListView();
		
		 // Assign the empty view 
		listView.setEmptyView(emptyView);
		// Fast scrolling uses ExpositorAdapter's SectionIndexer to jump between first letters.
		// setFastScrollAlwaysVisible needs API level 11, hence the version check.
		listView.setFastScrollEnabled(true);
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			listView.setFastScrollAlwaysVisible(true);
		
		// An empty term gives LIKE '%%', which matches any non-null value, so every row passing
		// the other conditions is listed. listView is assigned before this call, because search
		// checks rows on tablets.
		search("");
		//Si está en un "row" de tablet (está seleccionando una pestaña / fragment)
		if (((BaseActivity)getActivity()).isTablet) {
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setItemChecked(0, true);
		}
	}
	
	
	
	/**
	 * A RESULT_CANCELED result is treated as a return from an exhibitor card. idChild is the index
	 * among the currently visible child views, not the list position. Example: the first visible
	 * position is 20, idChild is 3 and there are no headers, so expositores.get(23) gets the new
	 * EsFavorito. The checkbox is only updated when that child view still exists.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  //Si es un childfragment, al retornar buscamos la posición de listView visible y actualizamos ese row.
	  if(resultCode==Activity.RESULT_CANCELED){
		
			// The extras must then hold the idChild and favorito keys, or this throws.
			int idChild = data.getExtras().getInt(Config.PACKAGE+".idChild");
			Boolean favorito = data.getExtras().getBoolean(Config.PACKAGE+".favorito");
			
			View visibleElement = listView.getChildAt(idChild);
			
			if(visibleElement != null){ 
				((CheckBox)visibleElement.findViewById(R.id.chkExpositorFavorito)).setChecked(favorito);
			} 
			
			expositores.get(idChild+listView.getFirstVisiblePosition()+listView.getHeaderViewsCount()).EsFavorito=favorito;
	  }
	}
	
	/**
	 * The menu is cleared first so items left by other fragments do not stack with R.menu.listado.
	 * The host activity must be a MainActivity for the action bar calls. In language mode the
	 * navigation list comes from LISTA_VALORES_SECTOR_IDIOMA, and MainActivity receives the
	 * selection callbacks. Otherwise MainActivity loads its own sector spinner.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.listado, menu);
		
		
		if (filtroSector==true) {
			((MainActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		else{
			((MainActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);

		}
		if (sectorByLanguage) {
			Context context = ((MainActivity) getActivity()).getSupportActionBar().getThemedContext();
		         @SuppressWarnings({ "unchecked", "rawtypes" })
		         ArrayAdapter<CharSequence> mSpinnerAdapter = new ArrayAdapter(context,  R.layout.simple_dropdown_item_1line,Valores.LISTA_VALORES_SECTOR_IDIOMA);
			((MainActivity) getActivity()).getSupportActionBar().setListNavigationCallbacks(mSpinnerAdapter, (MainActivity)getActivity());			
		}
		else{
			if(filtroSector)
				((MainActivity) getActivity()).loadSectorSpinner();
		}

		((MainActivity) getActivity()).getSupportActionBar().setTitle(title);

		// The toggle items are stored in fields for onOptionsItemSelected, and they are hidden
		// unless exhibitors are shown. The search listeners receive this fragment so they can call
		// back into search.
		searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.expo_action_search));
		
		favoritasItem = menu.findItem(R.id.lisexpo_favoritas);
		visitadosItem = menu.findItem(R.id.lisexpo_visitados);
		if (!tipo.equals("expositor")) {
			favoritasItem.setVisible(false);
			visitadosItem.setVisible(false);
		}		
		
		searchView.setOnQueryTextListener(new ExhibitorSearchQueryListener(this));
		searchView.setOnCloseListener(new ExhibitorSearchCloseListener(this));
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	/**
	 * Puts the action bar back to standard navigation with its title, so the next screen does not
	 * inherit the sector spinner.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		((MainActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);

	}
	/**
	 * position is used directly as the index into the list for the current tipo. For news and
	 * activities, idExpositor is the exhibitor the item belongs to.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		int idExpositor=0;
		
		//Si es la pestaña de expositor, idExpositor = al id del expositor contenido en el row.
		if (tipo.equals("expositor"))
			idExpositor = expositores.get(position).IdExpositor;
		//Si es una pestaña de noticias, idExpositor = id del expositor asociado a la noticia
		else if (tipo.equals("noticia")){
			idExpositor = noticias.get(position).IdExpositor;
			//si la lista es oficial abrimos el enlace de la noticia
			if(noticiasOficial){
				String uri = "";
				if(!noticias.get(position).AmpliarNoticia.equals("")){
					uri = noticias.get(position).AmpliarNoticia;
					try{startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));}catch(Exception e){}
				}
				return;
			}
		}//Caso actividad, idExpositor = al id del expositor visible en el row.
		else if (tipo.equals("actividad")) {
			idExpositor = actividades.get(position).IdExpositor;
			//si la lista es oficial no abrimos la ficha
			if(actividadesOficial){
				return;
			}
		}
			
		//Si estamos trabajando en una tablet, lanza las fichas dentro de los propios fragment.
		if (((BaseActivity)getActivity()).isTablet) {
			//Objeto PickpackDbHelper para hacer consultas a la base de datos.
			PickpackDbHelper h = new PickpackDbHelper(getActivity());
			h.getDatabase();

			ExpositorExtendido e;
			if (tipo.equals("expositor")) {
				e = expositores.get(position);
				
			}else{
				String sql = 
					" select expositor.*, "+
					" case when expositorfavorito.idexpositor is null then 0 else 1 end as EsFavorito,  " + 
					" 0 as EsDestacado, 0 as TieneDestacados  "+
					" from expositor " +
					" left join expositorfavorito on expositor.idexpositor=expositorfavorito.idexpositor " +
					" where expositor.idexpositor=" + Integer.toString(idExpositor);
				List<ExpositorExtendido> res = 
						h.queryTable(sql, ExpositorExtendido.class, "", "");
				e = res.get(0);
			}
			
			((ExpositorViewPagerFragment) getFragmentManager().findFragmentById(R.id.fragmentFicha)).reset();			

			// Llama al método refrescar de ExpositorViewPagerFragment, que lanza los fragments al viewpager.
			((ExpositorViewPagerFragment) getFragmentManager().findFragmentById(R.id.fragmentFicha)).refresh();
		} 
		
		//Si es dispositivo movil (no tablet)
		else {
			// On phones news and activities open the card by exhibitor id. Exhibitor rows pass the
			// row model together with that row's two checkbox views.
			Fragment fragmentTemp;
			
			//Si no se trata de expositor.
			if (tipo.equals("expositor") == false) {
				fragmentTemp = ExpositorViewPagerFragment.newInstanceById(getActivity(), idExpositor);
			} 

			//Si se trata de expositor (!=actividad o noticia).
			else {
				ExpositorExtendido Exp =  expositores.get(position);;
				//Checkboxes para favoritos y visitados de la ficha de un expositor.
				CheckBox FavoritoCheck = ((CheckBox) v.findViewById(R.id.chkExpositorFavorito));
				CheckBox VisitadoCheck = ((CheckBox) v.findViewById(R.id.chkExpositorVisitado));
				
				fragmentTemp = ExpositorViewPagerFragment.newInstanceWithData(getActivity(), Exp, FavoritoCheck, VisitadoCheck);
			}
			
			//Ejecución del fragmento creado
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// The card is added over the list rather than replacing it, and it is put on the back
			// stack, so Back removes it and the list reappears unchanged.
			fragmentTransaction.add(R.id.container,fragmentTemp,"expositor");
			//Añade a la pila de fragmentos
			fragmentTransaction.addToBackStack("expositor");
			fragmentTransaction.commit();
		}
	}
	
	/**
	 * Backs the exhibitor list and provides the first-letter sections for fast scrolling. The
	 * section index is rebuilt on construction and on every notifyDataSetChanged.
	 */
	class ExpositorAdapter extends ArrayAdapter<ExpositorExtendido> implements SectionIndexer{
		private Context context;
		private List<ExpositorExtendido> expositores;
		public String filter = "";
		private HashMap<String, Integer> sectionIndex;
		private String[] sections;

		
		public ExpositorAdapter(Context context, int layoutResourceId,
				List<ExpositorExtendido> expositores, String filter) {
			super(context, layoutResourceId, expositores);
			this.expositores = expositores;
			this.context = context;
			this.filter = filter;
			buildSectionIndex();
		}
		
		//Recalcula el índice de secciones al cambiar los datos
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			buildSectionIndex();
		}

		/**
		 * Maps each normalized, upper-cased first letter to the first position where it occurs,
		 * then sorts the letters into sections. Example: the names Beta, Alfa and Bravo give {B:0,
		 * A:1}, sections [A, B], and section 0 maps to position 1. An empty name contributes the
		 * key "", which sorts first.
		 */
		private void buildSectionIndex() {
			sectionIndex = new HashMap<String, Integer>();
			sectionIndex.clear();
			int size = expositores.size();
			for (int i=0;i<size;i++) {
				Expositor t = expositores.get(i);
				
				String letra = AppUtils.normalizeText(
						t.NombreComercial.length()>0?t.NombreComercial.substring(0, 1):"").toUpperCase();
				if (!sectionIndex.containsKey(letra))
					sectionIndex.put(letra, i);
			}
			//get the sections
			Set<String> keys = sectionIndex.keySet();
			ArrayList<String> sectionList = new ArrayList<String>(keys);
			Collections.sort(sectionList);
			
			//convert to an array
			sections = new String[sectionList.size()];	
			sectionList.toArray(sections);
		}

		/**
		 * A section index past the end scrolls to the top. Otherwise it returns the first position
		 * stored for that letter.
		 */
		@Override
		public int getPositionForSection(int sectionIndex) {
			//Return the position of the sections a provided section index
			if (sectionIndex>=sections.length)
				return 0;
			else
				return sectionIndex=this.sectionIndex.get(sections[sectionIndex]);
		}

		@Override
		public int getSectionForPosition(int position) {
			return 1;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}

		/**
		 * Reuses the recycled row and its holder when one is given. With a non-empty filter,
		 * AppUtils.wrapMatches wraps the matches in the name and stand in bold blue markup, which
		 * Html.fromHtml renders. Pavilion text is never highlighted.
		 */
		@Override
		public View getView(final int position, View row, ViewGroup parent) {
			ExpositorViewHolder holder;
			ExpositorExtendido expositor = expositores.get(position);
		
			if (row == null)
			{
				LayoutInflater inflater = getActivity().getLayoutInflater();
				row = inflater.inflate(R.layout.row_expositor, parent, false);
				holder = new ExpositorViewHolder(row);

				row.setTag(holder);
			} else {
				holder = (ExpositorViewHolder)row.getTag();
			}

			if (filter.equals("")) {
				holder.getName().setText(expositor.NombreComercial.toString());
				holder.getStand().setText(getString(R.string.textoStand) + " " + expositor.Stand.toString());
				holder.getPavilion().setText(getString(R.string.textoPabellon) + expositor.Pabellon.toString());
			}
			else {
				holder.getName().setText(Html.fromHtml(
						AppUtils.wrapMatches(expositor.NombreComercial, filter, "<b><font color='blue'>", "</font></b>")));
				holder.getStand().setText(Html.fromHtml(getString(R.string.textoStand) +  " " +
						AppUtils.wrapMatches(expositor.Stand, filter, "<b><font color='blue'>", "</font></b>")));
				holder.getPavilion().setText(getString(R.string.textoPabellon) + " " +expositor.Pabellon);
			}
			
			// A blank stand is made INVISIBLE, so its space stays in the layout. It is shown again
			// only when Config.MOSTRAR_STAND is set, because the row may be recycled from one that
			// hid it.
			if (expositor.Stand.trim().equals("")) {
				holder.getStand().setVisibility(View.INVISIBLE);
			}
			else {
				if (Config.MOSTRAR_STAND) {
					holder.getStand().setVisibility(View.VISIBLE);
				}
			}
			
			
			// Show initial for the logo, if there is no logo, or logo if has one.
			if (expositor.TieneLogo) {
				holder.getLogo().setVisibility(View.VISIBLE);
				holder.getLetter().setVisibility(View.GONE);
				
				String url = Config.WS_EXPOSITOR_LOGO + Integer.toString(expositor.IdExpositor);				
				imageLoader.displayImage(url, holder.getLogo());
			}
			else {
				holder.getLogo().setVisibility(View.GONE);
				holder.getLetter().setVisibility(View.VISIBLE);
				
				if (expositor.NombreComercial.length()>0) {
					holder.getLetter().setText(expositor.NombreComercial.substring(0, 1));
				}
				int[] colors = context.getResources().getIntArray(R.array.colorLetras);
				// The tint cycles through the colorLetras array by position. Example: position 7
				// with 5 colors uses colors[2].
				int color = colors[position % colors.length];
				holder.getLetter().getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			}
			
			// New listeners are attached on every bind, because a recycled row would otherwise
			// still act on the exhibitor it showed before.
			holder.getFavorite().setOnClickListener(new FavoritoCheckListener(this, expositor));
			holder.getFavorite().setChecked(expositor.EsFavorito);
			
			holder.getVisited().setOnClickListener(new VisitadoCheckListener(this, expositor));
			holder.getVisited().setChecked(expositor.EsVisitado);
			
			// Rows highlighted in this sector, or in any sector, get the highlight background and
			// a bold name. The else branch resets both for recycled rows.
			if (expositor.EsDestacado || expositor.TieneDestacados) {
				holder.getRow().setBackgroundColor(getResources().getColor(R.color.ExpositorDestacado));
				holder.getName().setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				holder.getRow().setBackgroundColor(getResources().getColor(android.R.color.transparent));
				holder.getName().setTypeface(Typeface.DEFAULT);			
			}

			return row;
		}

		/**
		 * Caches each child view on first access to avoid repeated lookups. getPavilion and
		 * getStand apply the Config visibility settings only at that first lookup.
		 */
		class ExpositorViewHolder {
			TextView name = null;
			TextView pavilion = null;
			TextView stand = null;
			ImageView logo = null;
			TextView letter = null;
			CheckBox favorite = null;
			CheckBox visited = null;
			LinearLayout row = null;
			View view = null;
			
			ExpositorViewHolder(View view) {
				this.view = view;
			}
			
			CheckBox getFavorite() {
				if (favorite == null) {
					favorite = (CheckBox)view.findViewById(R.id.chkExpositorFavorito);
				}
				return favorite;
			}
			
			CheckBox getVisited() {
				if (visited == null) {
					visited = (CheckBox)view.findViewById(R.id.chkExpositorVisitado);
				}
				return visited;
			}
			
			ImageView getLogo() {
				if (logo == null) {
					logo = (ImageView)view.findViewById(R.id.imgExpositorLogo);
				}
				return logo;
			}
			
			TextView getLetter() {
				if (letter == null) {
					letter = (TextView)view.findViewById(R.id.lblLetraExpositor);
				}
				return letter;
			}
			
			TextView getName() {
				if (name == null) {
					name = (TextView)view.findViewById(R.id.lblExpositorRowNombre);
				}
				return name;
			}
			
			TextView getPavilion() {
				if (pavilion == null) {
					pavilion = (TextView)view.findViewById(R.id.lblExpositorRowPabellon);
					if (!Config.MOSTRAR_PABELLON) {
						pavilion.setVisibility(View.GONE);
					}
				}
				return pavilion;
			}
			
			TextView getStand() {
				if (stand == null) {
					stand = (TextView)view.findViewById(R.id.lblExpositorRowStand);
					if (!Config.MOSTRAR_STAND) {
						stand.setVisibility(View.INVISIBLE);
					}
				}
				return stand;
			}	
			
			LinearLayout getRow () {
				if (row == null) {
					row = (LinearLayout)view.findViewById(R.id.llRowExpositor);
				}
				return row;
			}
		}
		
	}
	
	/**
	 * Shows the English title and description when Config.idioma is "en". The description is
	 * always rendered as HTML. With a filter, the matches in title, description and exhibitor name
	 * are highlighted. The image comes from the activity image service by id, or the placeholder
	 * icon is used.
	 */
	class ActividadAdapter extends ArrayAdapter<ActividadExpositor>{
		private List<ActividadExpositor> actividades;
		public String filter = "";
		
		public ActividadAdapter(Context context, int layoutResourceId,
				List<ActividadExpositor> actividades, String filter) {
			super(context, layoutResourceId, actividades);
			this.actividades = actividades;
			this.filter = filter;
		}
		
		@Override
		public View getView(int position, View row, ViewGroup parent) {
			ActividadViewHolder holder;
			
			ActividadExpositor actividad = actividades.get(position);
			
			//Si se está metiendo datos desde cero
			if (row == null)
			{
				LayoutInflater inflater = getActivity().getLayoutInflater();
				row = inflater.inflate(R.layout.row_actividad, parent, false);
				holder = new ActividadViewHolder(row);
				row.setTag(holder);
			} else {
				holder = (ActividadViewHolder)row.getTag();
			}

			String descripcion = actividad.Descripcion;
			String titulo = actividad.Titulo;
			
			if (Config.idioma.equals("en")) {
				descripcion = actividad.DescripcionEn;
				titulo = actividad.TituloEn;
			}
			
			if (filter.equals("")) {
				holder.getTitle().setText(titulo);
				holder.getDescription().setText(Html.fromHtml(descripcion));
				holder.getExhibitorName().setText(actividad.NombreExpositor.toString());
			}
			else {
				holder.getTitle().setText(Html.fromHtml(
						AppUtils.wrapMatches(titulo, filter, "<b><font color='blue'>", "</font></b>")));
				holder.getDescription().setText(Html.fromHtml(
						AppUtils.wrapMatches(descripcion, filter, "<b><font color='blue'>", "</font></b>")));
				holder.getExhibitorName().setText(Html.fromHtml(
						AppUtils.wrapMatches(actividad.NombreExpositor.toString(), filter, "<b><font color='blue'>", "</font></b>")));
			}
			holder.getExhibitorName().setVisibility(View.VISIBLE);
			
			// Horario is formatted by AppUtils.formatDateRange, so its text must be in the form
			// that method parses.
			holder.getSchedule().setText(AppUtils.formatDateRange(actividad.Horario.toString()));
			if (actividad.TieneImagen1) {
				String url = Config.WS_ACTIVIDAD_LOGO + Integer.toString(actividad.IdActividad);
				imageLoader.displayImage(url, holder.getLogo());
			}
			else {
				holder.getLogo().setImageResource(Config.ID_ICONO_NO_IMAGE);
			}
			return row;
		}

		class ActividadViewHolder {
			TextView title = null;
			TextView description = null;
			TextView exhibitorName = null;
			TextView schedule = null;
			ImageView logo = null;
			View view = null;
			
			ActividadViewHolder(View view) {
				this.view = view;
			}
			
			ImageView getLogo() {
				if (logo == null) {
					logo = (ImageView)view.findViewById(R.id.imgActividadLogo);
				}
				return logo;
			}
			
			TextView getDescription() {
				if (description == null) {
					description = (TextView)view.findViewById(R.id.lblActividadDescripcion);
				}
				return description;
			}
			
			TextView getSchedule() {
				if (schedule == null) {
					schedule = (TextView)view.findViewById(R.id.lblActividadHorario);
				}
				return schedule;
			}
			
			TextView getExhibitorName() {
				if (exhibitorName == null) {
					exhibitorName = (TextView)view.findViewById(R.id.lblActividadNombreExpositor);
				}
				return exhibitorName;
			}
			
			TextView getTitle() {
				if (title == null) {
					title = (TextView)view.findViewById(R.id.lblActividadTitulo);
				}
				return title;
			}	
			
		}

	}
	
	/**
	 * Same binding as ActividadAdapter, without a schedule: language choice, HTML description,
	 * highlighted matches, and the news image or the placeholder icon.
	 */
	class NoticiaAdapter extends ArrayAdapter<NoticiaExpositor>{
		private List<NoticiaExpositor> noticias;
		public String filter = "";
		
		public NoticiaAdapter(Context context, int layoutResourceId,
				List<NoticiaExpositor> noticias, String filter) {
			super(context, layoutResourceId, noticias);
			this.noticias = noticias;
			this.filter = filter;
		}
		
		@Override
		public View getView(int position, View row, ViewGroup parent) {
			NoticiaViewHolder holder;
			
			NoticiaExpositor noticia = noticias.get(position);
			
			//Si se está metiendo datos desde cero
			if (row == null)
			{
				LayoutInflater inflater = getActivity().getLayoutInflater();
				row = inflater.inflate(R.layout.row_noticia, parent, false);
				holder = new NoticiaViewHolder(row);
				row.setTag(holder);
			} else {
				holder = (NoticiaViewHolder)row.getTag();
			}

			String descripcion = noticia.Descripcion;
			String titulo = noticia.Titulo;
			
			if (Config.idioma.equals("en")) {
				descripcion = noticia.DescripcionEn;
				titulo = noticia.TituloEn;
			}
			
			if (filter.equals("")) {
				holder.getTitle().setText(titulo);
				holder.getDescription().setText(Html.fromHtml(descripcion));
				holder.getExhibitorName().setText(noticia.NombreExpositor.toString());
			}
			else {
				holder.getTitle().setText(Html.fromHtml(
						AppUtils.wrapMatches(titulo, filter, "<b><font color='blue'>", "</font></b>")));
				holder.getDescription().setText(Html.fromHtml(
						AppUtils.wrapMatches(descripcion, filter, "<b><font color='blue'>", "</font></b>")));
				holder.getExhibitorName().setText(Html.fromHtml(
						AppUtils.wrapMatches(noticia.NombreExpositor.toString(), filter, "<b><font color='blue'>", "</font></b>")));
			}
			holder.getExhibitorName().setVisibility(View.VISIBLE);
			
			if (noticia.TieneImagen1) {
				String url = Config.WS_NOTICIA_LOGO + Integer.toString(noticia.IdNoticia);
				imageLoader.displayImage(url, holder.getLogo());
			}
			else {
				holder.getLogo().setImageResource(Config.ID_ICONO_NO_IMAGE);
			}
			return row;
		}

		/**
		 * Caches the four news row views on first access, like the other holders.
		 */
		class NoticiaViewHolder {
			TextView title = null;
			TextView description = null;
			TextView exhibitorName = null;
			ImageView logo = null;
			View view = null;
			
			NoticiaViewHolder(View view) {
				this.view = view;
			}
			
			ImageView getLogo() {
				if (logo == null) {
					logo = (ImageView)view.findViewById(R.id.imgNoticiaLogo);
				}
				return logo;
			}
			
			TextView getDescription() {
				if (description == null) {
					description = (TextView)view.findViewById(R.id.lblNoticiaDescripcion);
				}
				return description;
			}
			
			TextView getExhibitorName() {
				if (exhibitorName == null) {
					exhibitorName = (TextView)view.findViewById(R.id.lblNoticiaNombreExpositor);
				}
				return exhibitorName;
			}
			
			TextView getTitle() {
				if (title == null) {
					title = (TextView)view.findViewById(R.id.lblNoticiaTitulo);
				}
				return title;
			}	
			
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("test", "test");
	}
	
}

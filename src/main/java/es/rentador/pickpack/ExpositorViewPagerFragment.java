/*
 * Shows one exhibitor's details as swipeable pages: a card, contacts or participants, products,
 * news and activities. The static factories read the exhibitor's related rows from the database
 * and attach them to the model. They lock the drawer, and they put the exhibitor id and
 * plan-button flag into the arguments so that onActivityCreated can reload the exhibitor if the
 * fragment is recreated. The pager adapter builds each page from the shared expositor field. The
 * options menu adds share, map and floor-plan actions, with visibility set by configuration flags.
 */
package es.rentador.pickpack;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import es.rentador.pickpack.model.Actividad;
import es.rentador.pickpack.model.ContactoExpositor;
import es.rentador.pickpack.model.ElementoDibujo;
import es.rentador.pickpack.model.Expositor;
import es.rentador.pickpack.model.ExpositorExtendido;
import es.rentador.pickpack.model.Modulo;
import es.rentador.pickpack.model.Noticia;
import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.model.Producto;
import es.rentador.pickpack.networking.ParticipantesFragment;

import java.util.List;

/**
 * Clase que actúa de contenedora para la información de un expositor
 * Se ha creado mediante el ViewPager
 * 
 *
 */
public class ExpositorViewPagerFragment extends Fragment {

	ViewPager viewPager;
	PagerTabStrip tabStrip;

	private String[] tabTitles;
	private ActionBar actionBar;
	ShareActionProvider shareProvider;
	private  int navigationMode;

	Expositor expositor;
	/**
	 * Passed through newInstanceWithData to the card page. They are not stored in the arguments.
	 */
	CheckBox visitedCheckBox,favoriteCheckBox;

	/**
	 * Together with Config.TIENE_BOTON_PLANO_EXPO, decides whether the floor-plan item is shown.
	 */
	Boolean showPlanButton=true;

	/**
	 * Always shows the plan button.
	 */
	public static ExpositorViewPagerFragment newInstanceById(Context c,int expositorId)
	{
		ExpositorViewPagerFragment evfc=null;

		evfc=newInstance(c,expositorId,true);

		return evfc;
	}



	/**
	 * expositorId must match an existing expositor, because expositores.get(0) throws when the query
	 * returns no rows.
	 */
	public static ExpositorViewPagerFragment newInstance(Context c,int expositorId,Boolean showPlanAlways)
	{
		ExpositorViewPagerFragment evfc=null;

		PickpackDbHelper dataSource= new PickpackDbHelper(c);

		/**
		 * Se selecciona el expositor por el id del mismo
		 */
		dataSource.getDatabase();

		// The left joins turn whether favourite and visited rows exist into 0/1 flags. EsDestacado
		// and TieneDestacados are always 0 here.
		List<ExpositorExtendido> expositores=dataSource.queryTable("select expositor.*, case when expositorfavorito.idexpositor is null then 0 else 1 end as EsFavorito, " +
						" case when expositorvisitado.idexpositor is null then 0 else 1 end as EsVisitado, " +
						" 0 as EsDestacado,0 as TieneDestacados " +
						" from expositor " +
						" left join expositorfavorito on expositor.idexpositor=expositorfavorito.idexpositor " +
						" left join expositorvisitado on expositor.idexpositor=expositorvisitado.idexpositor " +
						" left join MiAgenda on expositor.idexpositor=MiAgenda.idexpositor " +
						" where expositor.IdExpositor="+expositorId,ExpositorExtendido.class,"",""
		);


		/**
		 * Se cargan los datos del mismo como son : productos, actividades, 
		 * noticias, relaciones del propio expositor
		 *
		 */
		List<Producto> productos=dataSource.query(Producto.class," where eliminada<>1 and IdExpositor="+expositorId,"");
		// Only validated activities and news are loaded, and only products and contacts not marked
		// deleted. Contacts follow ordenpresentacion.
		List<Actividad> actividades=dataSource.query(Actividad.class," where validada=1 and IdExpositor="+expositorId,"");
		List<Noticia> noticias=dataSource.query(Noticia.class," where validada=1 and IdExpositor="+expositorId,"");
		List<ContactoExpositor> contactos=dataSource.query(ContactoExpositor.class," where eliminado<>1 and IdExpositor="+expositorId," order by ordenpresentacion ");



		dataSource.close();

		ExpositorExtendido expositor=expositores.get(0);

		expositor.Productos=productos;
		expositor.Actividades=actividades;
		expositor.Noticias=noticias;
		expositor.Contactos=contactos;

		((MainActivity)c).lockDrawer();
		//Es como un setup, creamos el objeto y luego vamos dándole valores para usarlos luego.
		evfc=new ExpositorViewPagerFragment();
		evfc.expositor=expositor;
		evfc.showPlanButton=showPlanAlways;
		// The id and flag are saved in the arguments because the field values are lost if the
		// system recreates the fragment; onActivityCreated reads them back.
		Bundle args=new Bundle();
		args.putInt("IdExpositor",expositorId);
		args.putBoolean("showPlanButton",showPlanAlways);
		evfc.setArguments(args);
		return evfc;
	}

	/**
	 * Uses the exhibitor object the caller already has, so the exhibitor row and its favourite and
	 * visited flags are not queried again. Only its related lists are loaded, directly into that
	 * object.
	 */
	public static ExpositorViewPagerFragment newInstanceWithData(Context c,ExpositorExtendido expo,CheckBox chkFav,CheckBox chkVisit)
	{
		ExpositorViewPagerFragment evfc=null;

		PickpackDbHelper dataSource= new PickpackDbHelper(c);

		/**
		 * Se selecciona el expositor por el id del mismo
		 */
		dataSource.getDatabase();
	
		int expositorId=expo.IdExpositor;


		/**
		 * Se cargan los datos del mismo como son : productos, actividades, 
		 * noticias, relaciones del propio expositor
		 *
		 */
		List<Producto> productos=dataSource.query(Producto.class," where  eliminada<>1 and IdExpositor="+expositorId,"");
		List<Actividad> actividades=dataSource.query(Actividad.class," where validada=1 and IdExpositor="+expositorId,"");
		List<Noticia> noticias=dataSource.query(Noticia.class," where validada=1 and IdExpositor="+expositorId,"");
		List<ContactoExpositor> contactos=dataSource.query(ContactoExpositor.class," where eliminado<>1 and IdExpositor="+expositorId," order by ordenpresentacion ");



		dataSource.close();


		expo.Productos=productos;
		expo.Actividades=actividades;
		expo.Noticias=noticias;
		expo.Contactos=contactos;
		((MainActivity)c).lockDrawer();
		//Es como un setup, creamos el objeto y luego vamos dándole valores para usarlos luego.
		evfc=new ExpositorViewPagerFragment();
		evfc.expositor=expo;
		evfc.showPlanButton=true;
		evfc.favoriteCheckBox=chkFav;
		evfc.visitedCheckBox=chkVisit;
		Bundle args=new Bundle();
		args.putInt("IdExpositor",expositorId);
		args.putBoolean("showPlanButton",true);
		evfc.setArguments(args);
		return evfc;
	}
	
	
	
	/**
	 * Every page is rebuilt because getItemPosition returns POSITION_NONE.
	 */
	public void refresh()
	{
		viewPager.getAdapter().notifyDataSetChanged();
	}

	/**
	 * Goes back to the first page (the card).
	 */
	public void reset()
	{
		viewPager.setCurrentItem(0);
	}
	
	void updateShareIntent()
	{
		shareProvider.setShareIntent(createShareIntent());

	}

	/**
	 * The subject joins the event name, dates and location with "; ". The body lists trade name,
	 * stand, web, email and phone on separate lines. A null field prints as "null".
	 */
	public Intent createShareIntent(){

		Intent shareIntent = new Intent(Intent.ACTION_SEND);

	    String mimeType="text/plain";
		String data="";
		String subject="";

		shareIntent.setType(mimeType);

		subject="" +  getString(R.string.evento_nombre) +
				"; "+  getString(R.string.TextoFechasEvento)+
				"; "+  getString(R.string.TextoUbicacionEvento);

		data	=		expositor.NombreComercial+"\n";
		data+=			getString(R.string.textoStand)+" "+expositor.Stand	+"\n";
		data+=			expositor.Web	+"\n";
		data+=			expositor.Email	+"\n";
		data+=			expositor.Telefono;

		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(Intent.EXTRA_TEXT,data);

		return shareIntent;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setHasOptionsMenu(true);

		//CARGAMOS LOS DIBUJOS DE LOS MODULOS UNA SOLA VEZ
		PickpackDbHelper dataSource=new PickpackDbHelper(getActivity());
		dataSource.getDatabase();

		((BaseActivity)getActivity()).modules=dataSource.query(Modulo.class,"","");
		((BaseActivity)getActivity()).drawingElements=dataSource.query(ElementoDibujo.class,"","");
		
		dataSource.close();

		
		actionBar=((BaseActivity)getActivity()).getSupportActionBar();

		tabTitles = getResources().getStringArray(R.array.opcionesExpositor);

		actionBar.setDisplayHomeAsUpEnabled(true);
		// Rebuilt by the system (a rotation), the fragment has only its arguments: the exhibitor is read again.
		if (expositor==null) {
			showPlanButton=getArguments().getBoolean("showPlanButton");
			// Only the exhibitor of the returned fragment is used, and that fragment is then
			// discarded. The call also locks the drawer again.
			expositor=newInstance(getActivity(),getArguments().getInt("IdExpositor"),showPlanButton).expositor;
		}
		actionBar.setTitle(expositor.NombreComercial);
		// Pages are children of this fragment, so they are managed with it rather than by the
		// activity.
		ExpositorPagerAdapter viewPageAdapter = new ExpositorPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(viewPageAdapter);
		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater )
	{
		menu.clear();

		inflater.inflate(R.menu.ficha_expo, menu);

		// The current navigation mode is stored before it is forced to standard.
		navigationMode=((MainActivity)getActivity()).getSupportActionBar().getNavigationMode();


		((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Each optional item is hidden when its configuration flag is off. The plan item is also
		// hidden when the caller asked for no plan button.
		if (!showPlanButton || !Config.TIENE_BOTON_PLANO_EXPO)
			menu.findItem(R.id.FichaExpoPlano).setVisible(false);
		
		if (!Config.MOSTRAS_DATOS_DIRECCION_EXPOSITOR)
			menu.findItem(R.id.FichaExpoMapa).setVisible(false);

		if(!Config.TIENE_BOTON_COMPARTIR_EXPO)
			menu.findItem(R.id.expo_share_action_provider).setVisible(false);


		// The share provider is set up only once the exhibitor is known, because the intent reads
		// its fields.
		if (this.expositor!=null)
		{
			//ShareActionProvider del package android.support.v7.widget
			shareProvider  = (ShareActionProvider) MenuItemCompat.getActionProvider(
					menu.findItem(R.id.expo_share_action_provider));		

		    shareProvider.setShareHistoryFileName(
		    		ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
		    
			shareProvider.setShareIntent(createShareIntent());

			
			((MainActivity)getActivity()).getSupportActionBar().setTitle(expositor.NombreComercial);

		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		
		View v=inflater.inflate(R.layout.fragment_expositor_viewpager,container,false);
		
		this.tabStrip=(PagerTabStrip) v.findViewById(R.id.pager_tab_strip);
		this.viewPager = (ViewPager) v.findViewById(R.id.pager);
		
		return v;
	}
	
	public ExpositorViewPagerFragment() {
		super();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		((MainActivity)this.getActivity()).unlockDrawer();
		// Puts back the app name in place of the exhibitor's name. actionBar is assigned in
		// onActivityCreated.
		actionBar.setTitle(getString(R.string.app_name));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId())
		{
			case R.id.FichaExpoMapa:
				// The address, town and country are joined with "+" into a geo query. Any
				// exception from starting the activity is caught, and the item counts as handled
				// either way.
				String dir=expositor.Direccion+"+"+expositor.Poblacion+"+"+expositor.Pais;
				String uri="geo:0,0?q="+dir;
				Intent geoIntent=new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
				try{
					startActivity(geoIntent);
				}
				catch(Exception e)
				{
					
				}
				return true;
			case R.id.FichaExpoPlano:
			{
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				PlanoFragment pf=PlanoFragment.newInstance(expositor.IdExpositor,expositor.Stand);
				// The plan is added on top of the container and put on the back stack, so pressing
				// back returns to this exhibitor.
				fragmentManager.beginTransaction().add(R.id.container, pf,"planoexpositor").addToBackStack("planoexpositor").commit();
				break;
			}
			default:
				break;
		}


		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}


	class ExpositorPagerAdapter extends FragmentStatePagerAdapter {
		
		
		public ExpositorPagerAdapter(FragmentManager fm) {
		    super(fm);
		    
		  }

		  /**
		   * Page 1 shows participants only when the configuration enables them and a contact is
		   * logged in; otherwise it shows the contacts page. Indexes past 4 fall back to the card.
		   */
		  @Override
		  public Fragment getItem(int index) {
			  if(index == 0)
			  {
				return 	ExpositorFichaFragment.newInstance(expositor,favoriteCheckBox,visitedCheckBox);
		
			  }else if(index == 1){
				  if (Config.TIENE_CONTACTOS_EXPOSITOR_PARTICIPANTES && Config.ID_CONTACTO_LOGIN!=0)
					  return ParticipantesFragment.newForAccount(expositor.IdExpositor);
				  else
					  return ExpositorFragment.newInstance(expositor);

			  }	else if(index == 2){
			    return	ExhibitorProductsFragment.newInstance(expositor);

			  }	else if(index == 3){
				    return	ExhibitorNewsFragment.newInstance(expositor);

			  }	else if(index == 4){
				    return	ExhibitorActivitiesFragment.newInstance(expositor);

			  }
			  
			  return ExpositorFichaFragment.newInstance(expositor,favoriteCheckBox,visitedCheckBox);
		  }

		  @Override
		  public int getCount() {
		    // The page count follows the opcionesExpositor array, so each title in it needs a page
		    // in getItem.
		    return tabTitles.length;
		  }

		  @Override
		  public CharSequence getPageTitle(int position) {
		    return tabTitles[position % tabTitles.length].toUpperCase();
		  }

		  @Override
		  public int getItemPosition(Object object) {
		    // With POSITION_NONE, notifyDataSetChanged in refresh drops and recreates every page
		    // instead of keeping the fragments it already has.
		    return POSITION_NONE;
		  }
		  
		
	}

}

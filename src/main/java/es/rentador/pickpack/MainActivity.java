package es.rentador.pickpack;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;

import es.rentador.pickpack.image.ImageLoader;
import es.rentador.pickpack.model.App;
import es.rentador.pickpack.model.AppSponsor;
import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.model.Sector;
import es.rentador.pickpack.model.networking.Perfil;
import es.rentador.pickpack.model.networking.Valores;
import es.rentador.pickpack.networking.LoginActivity;
import es.rentador.pickpack.networking.MatchMakingSyncTask;
import es.rentador.pickpack.networking.ParticipantesFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

/**
 * The app's main screen: the drawer menu (Config.opcionesMenu) and the container where each
 * option's screen opens. At start it restores the login, copies the bundled database on first run,
 * loads the app settings and the menu, and syncs the content from the web services.
 */
public class MainActivity extends BaseActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks, ActionBar.OnNavigationListener {

	public int menuSelection;
	int sponsorIndex;
	List<AppSponsor> sponsors;
	ImageView sponsorImage;
	ImageLoader sponsorBanner;

	private PickpackDbHelper dbHelper;
	private DrawerLayout drawerLayout;
	private NavigationDrawerFragment drawerFragment;
	private final List<Integer> sectorIds = new ArrayList<Integer>();
	// The drawer replays its saved selection while the container is restored with the rest.
	private boolean restoring;
	// The drawer option whose screen is in the container (refreshed after a sync).
	private int shownOption;
	private boolean startSync = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		restoring = savedInstanceState != null;
		// Rebuilt from its saved state (a rotation), the screen on show comes back with the content.
		startSync = !restoring;
		setTheme(Config.THEME);
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = getSharedPreferences(Config.PACKAGE, MODE_PRIVATE);
		Config.rentadorCode = prefs.getString("RentadorCode", "");
		Config.email = prefs.getString("Email", "");
		Config.password = prefs.getString("Password", "");
		Config.ID_CONTACTO_LOGIN = prefs.getInt("IdContacto", 0);
		Config.NOMBRE_CONTACTO_LOGIN = prefs.getString("NombreContacto", "");
		Config.QR_CONTACTO = prefs.getString("QR", "");
		Config.idioma = AppUtils.getAppLanguage(this);

		Config.cargaEntidades(this);
		dbHelper = new PickpackDbHelper(this);
		dbHelper.createDatabase();
		dbHelper.getDatabase();

		List<Perfil> perfiles = dbHelper.query(Perfil.class, "", "");
		if (perfiles.size() > 0) {
			Config.ID_PERFIL_NETWORKING = perfiles.get(0).IdPerfil;
			Config.roles = perfiles.get(0).Roles;
			Config.multiRole = Config.roles.split("\\|").length > 1;
		}
		loadSettings();

		setContentView(R.layout.activity_main);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		drawerFragment.setUp(R.id.navigation_drawer, drawerLayout);

		sponsorImage = (ImageView) findViewById(R.id.imgSponsor);
		if (Config.BANNERSPONSOR) {
			sponsors = dbHelper.query(AppSponsor.class, "", "");
			sponsorBanner = new ImageLoader(this);
			if (sponsors.size() > 0) {
				SlideTimerTask slideTask = new SlideTimerTask(this);
				sponsorBanner.displayImage(sponsors.get(0).Imagen, sponsorImage);
				sponsorImage.setOnClickListener(new SlideClickListener(new SlideAdvanceTask(slideTask)));
				sponsorImage.setVisibility(View.VISIBLE);
				new Timer().schedule(slideTask, 5000, 5000);
			}
		}

		loadSectorSpinner();

		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new TokenCallback(this, ""));

		if (!Config.ACTUALIZA_ON_RESUME)
			loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Config.ACTUALIZA_ON_RESUME)
			loadData();
	}

	/**
	 * Config.app from table App, the menu options and Valores' lists of sectors and areas.
	 */
	private void loadSettings() {
		List<App> apps = dbHelper.query(App.class, "", "");
		if (apps.size() > 0)
			Config.app = apps.get(0);

		List<Sector> sectors = dbHelper.query(Sector.class, "", " order by descripcion" + Config.idioma);
		Valores.LISTA_VALORES_SECTOR_ESP = new ArrayList<String>();
		Valores.LISTA_VALORES_SECTOR_IDIOMA = new ArrayList<String>();
		sectorIds.clear();
		Valores.LISTA_VALORES_SECTOR_ESP.add("");
		Valores.LISTA_VALORES_SECTOR_IDIOMA.add(getString(R.string.todos));
		sectorIds.add(0);
		for (Sector sector : sectors) {
			Valores.LISTA_VALORES_SECTOR_ESP.add(sector.DescripcionEs);
			Valores.LISTA_VALORES_SECTOR_IDIOMA.add(Config.idioma.equals("en") ? sector.DescripcionEn
					: Config.idioma.equals("ca") ? sector.DescripcionCa : sector.DescripcionEs);
			sectorIds.add(sector.IdSector);
		}
		List<String> areas = Arrays.asList(getResources().getStringArray(R.array.areas_perfil));
		Valores.LISTA_VALORES_AREAS_INTERES_ESP = areas;
		Valores.LISTA_VALORES_AREAS_INTERES_IDIOMA = new ArrayList<String>(areas);
		Valores.LISTA_VALORES_AREAS_INTERES_IDIOMA.set(0, getString(R.string.todos));

		Config.cargaOpcionesMenu(this);
	}

	/**
	 * Syncs every table from the web services in the background, then reloads the settings and
	 * the menu and refreshes the screen on show.
	 */
	public void loadData() {
		if (!AppUtils.isNetworkAvailable(this))
			return;
		if (Config.TIENE_NETWORKING_CHECK_CITAS)
			new MatchMakingSyncTask(this, dbHelper).execute();
		new SyncTask().execute();
	}

	class SyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			dbHelper.syncAll();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isFinishing())
				return;
			loadSettings();
			loadSectorSpinner();
			((ListView) drawerFragment.getView()).invalidateViews();
			Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
			if (shown == null || getSupportFragmentManager().isStateSaved())
				return;
			// After the start's sync the drawer's screen, built before the content came, is opened
			// anew; after a later sync the screen on show is rebuilt in place, keeping what the user
			// chose on it.
			if (startSync && getSupportFragmentManager().getBackStackEntryCount() == 0)
				onNavigationDrawerItemSelected(shownOption);
			else
				getSupportFragmentManager().beginTransaction().detach(shown).attach(shown).commit();
			startSync = false;
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		if (restoring) {
			restoring = false;
			return;
		}
		MenuOption option = Config.opcionesMenu.get(position);
		Class<?> optionClass = option.optionClass;
		if (optionClass == null)
			return;
		if (option.requiresNetworking && Config.ID_PERFIL_NETWORKING == 0) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		if (Fragment.class.isAssignableFrom(optionClass))
			shownOption = position;
		try {
			if (optionClass == WebFragment.class) {
				showFragment(WebFragment.newInstance(option.url, true, "", option.title), option.key);
			} else if (Fragment.class.isAssignableFrom(optionClass)) {
				Fragment fragment = (Fragment) optionClass.newInstance();
				Bundle args = option.extras == null ? new Bundle() : new Bundle(option.extras);
				args.putString("filtro", option.filter);
				args.putString("titulo", option.title);
				fragment.setArguments(args);
				showFragment(fragment, option.key);
			} else if (Activity.class.isAssignableFrom(optionClass)) {
				startActivity(new Intent(this, optionClass).putExtra("url", option.url));
			} else if (SessionCloser.class.isAssignableFrom(optionClass)) {
				((SessionCloser) optionClass.newInstance()).closeSession(this);
			}
		} catch (InstantiationException | IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private void showFragment(Fragment fragment, String tag) {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0)
			getSupportFragmentManager().popBackStackImmediate(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commit();
	}

	/**
	 * The sectors as the action bar's list navigation; a choice reaches onNavigationItemSelected.
	 */
	public void loadSectorSpinner() {
		ActionBar actionBar = getSupportActionBar();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(actionBar.getThemedContext(),
				R.layout.simple_dropdown_item_1line, Valores.LISTA_VALORES_SECTOR_IDIOMA);
		actionBar.setListNavigationCallbacks(adapter, this);
	}

	/**
	 * The action bar's list navigation: a sector for the exhibitor list and the plan, an area of
	 * interest for the participants. Position 0 is all.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
		if (shown instanceof ExhibitorListFragment)
			((ExhibitorListFragment) shown).search("", false, false, sectorIds.get(itemPosition));
		else if (shown instanceof PlanoFragment)
			((PlanoFragment) shown).applySectorFilter(sectorIds.get(itemPosition));
		else if (shown instanceof ParticipantesFragment)
			((ParticipantesFragment) shown).loadParticipants(itemPosition, null, false, "");
		return true;
	}

	/**
	 * A detail screen is on top: the drawer stays closed and Up goes back.
	 */
	public void lockDrawer() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawerToggle.setDrawerIndicatorEnabled(false);
	}

	public void unlockDrawer() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		drawerToggle.setDrawerIndicatorEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && !drawerToggle.isDrawerIndicatorEnabled()) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Registers the push token on the event server (PushRegistraid); b=1 marks a stored id sent
	 * again.
	 */
	public class PushRegistrationTask extends AsyncTask<String, Void, Boolean> {
		String senderId;
		boolean useStoredId;
		String storedDeviceId;

		@Override
		protected Boolean doInBackground(String... params) {
			String url = Config.WS_CGM_REGISTRA_ID + "?tipo=Android&deviceid=" + params[0] + "&sectores=";
			if (useStoredId)
				url = Config.WS_CGM_REGISTRA_ID + "?tipo=Android&deviceid=" + storedDeviceId + "&b=1&sectores=";
			return HttpUtils.getJson(url).equals("ok");
		}
	}
}

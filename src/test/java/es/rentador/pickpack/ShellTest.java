/*
 * Drives the app's shell under Robolectric, starting from the launcher intent each time. setUp
 * resets Config, reloads the StandInServer data and drops the open database, so every test can set
 * Config flags before launching and the shell reads them while it builds its screens. Tests then
 * move through the splash, the drawer, the home tiles and the screens they open, reading what is
 * shown through TestApp.texts and the adapter-aware screen() helper. Assertions compare the
 * screens with server rows or the app's database. home() and tap() give a MainActivity with the
 * drawer shut and a click whose effects are already run.
 */
package es.rentador.pickpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.ListView;

import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.networking.LoginActivity;
import es.rentador.pickpack.server.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start and the shell, from the launcher against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Returned by TestApp.start(); tests read its rows to compare with what the app shows, and
     * change them to drive the next sync.
     */
    private StandInServer server;

    /**
     * Runs before each test, so each one starts with fresh server data, Config's fields restored
     * and no open database.
     */
    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
    }

    /** Visible texts of a screen, list rows included (rows are built from their adapters). */
    private static List<String> screen(View view) {
        // Starts with the TextViews already in the tree, then adds each adapter row built on
        // demand with getView(i, null, list), so list rows are read even when none were laid out.
        List<String> out = new ArrayList<>(TestApp.texts(view));
        for (ListView list : lists(view))
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                out.addAll(TestApp.texts(list.getAdapter().getView(i, null, list)));
        return out;
    }

    /**
     * Collects visible ListViews depth-first; it stops at a ListView instead of looking inside it,
     * and a hidden group hides every list under it.
     */
    private static List<ListView> lists(View view) {
        List<ListView> out = new ArrayList<>();
        if (view instanceof ListView && view.getVisibility() == View.VISIBLE)
            out.add((ListView) view);
        else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(lists(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /**
     * Index of the menu option with this key, which is also its row position in the drawer
     * adapter, as the performItemClick(option(...)) calls rely on.
     */
    private static int option(String key) {
        for (int i = 0; i < Config.opcionesMenu.size(); i++)
            if (Config.opcionesMenu.get(i).key.equals(key))
                return i;
        // Fails the test with the missing key as its message instead of returning -1, which would
        // click the wrong row.
        throw new AssertionError(key);
    }

    /**
     * A launch leaves the drawer open, so it is shut at once (no slide) to give later taps and Up
     * presses a closed drawer to start from.
     */
    private static MainActivity home() throws Exception {
        MainActivity main = (MainActivity) TestApp.launch();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        return main;
    }

    /**
     * Clicks a view inside the fragment on show, then runs the main looper so the fragment swap or
     * activity start it causes is in place before the caller checks.
     */
    private static void tap(MainActivity main, int id) throws Exception {
        TestApp.shown(main).getView().findViewById(id).performClick();
        TestApp.idle();
    }

    @Test
    public void launchAsksForStorageWaitsUntilTouchedAndRoutesByConfig() throws Exception {
        // Sector choice comes first, then login; the first reads the database the splash copied.
        Config.pideSectores = true;
        Config.TIENE_LOGIN_ACCESO = true;
        // One list row per server Sector row shows the database the splash prepared already holds
        // the sectors.
        SeleccionSectorActivity sectors = (SeleccionSectorActivity) TestApp.launch();
        assertEquals(server.getRows("Sector").size(), ((ListView) sectors.findViewById(R.id.lvSeleccionSectores)).getCount());
        Config.pideSectores = false;
        assertTrue(TestApp.launch() instanceof LoginActivity);
        // Both flags off makes the splash's next screen MainActivity, which the hand-built run
        // below expects.
        Config.TIENE_LOGIN_ACCESO = false;

        // Built here instead of through TestApp.launch() so the storage permission can be denied
        // rather than granted.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // A denial only shows a toast; start-up carries on to the main screen.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(splash.getString(R.string.permiso_denegado), ShadowToast.getTextOfLatestToast());
        // Half a second later the loader thread is still alive, so it waits for a touch rather
        // than going on by itself in that time.
        Thread.sleep(500);
        assertTrue(splash.loaderThread.isAlive());
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The one-second join limit makes a thread that stays stuck fail the next assert instead
        // of hanging the test.
        splash.loaderThread.join(1000);
        assertFalse(splash.loaderThread.isAlive());
        // The splash finishes itself after starting MainActivity, which follow() builds from the
        // recorded intent.
        assertTrue(splash.isFinishing());
        assertTrue(TestApp.follow(splash) instanceof MainActivity);
    }

    @Test
    public void everyDrawerEntryOpensItsScreen() throws Exception {
        // A plain launch ends with the drawer open over InicioFragment.
        MainActivity main = (MainActivity) TestApp.launch();
        DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        assertTrue(TestApp.shown(main) instanceof InicioFragment);
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        // Row 0 carries the header image besides the first option's title.
        View header = drawer.getAdapter().getView(0, null, drawer);
        assertEquals(View.VISIBLE, header.findViewById(R.id.imgHeadDrawer).getVisibility());
        // Each row shows its option's title first and is indented only when level > 0; a click
        // then does one of three things chosen by optionClass: nothing when it is null, an
        // activity start carrying the option's url extra when it is an Activity, or a fragment
        // swap tagged with the option key.
        for (int i = 0; i < Config.opcionesMenu.size(); i++) {
            MenuOption option = Config.opcionesMenu.get(i);
            View row = drawer.getAdapter().getView(i, null, drawer);
            assertEquals(option.title, TestApp.texts(row).get(0));
            assertEquals(option.level > 0, ((ViewGroup.MarginLayoutParams) row.findViewById(R.id.llDrawerRow).getLayoutParams()).leftMargin > 0);
            assertEquals(View.VISIBLE, row.findViewById(R.id.ivDrawer).getVisibility());

            // Kept so an option without a class can be shown to leave the very same fragment
            // instance on show.
            Fragment before = TestApp.shown(main);
            shadowOf(drawer).performItemClick(i);
            TestApp.idle();
            Fragment shown = TestApp.shown(main);
            if (option.optionClass == null) {
                assertTrue(shown == before);
            } else if (Activity.class.isAssignableFrom(option.optionClass)) {
                // peek leaves the intent queued so follow() can build that activity next.
                Intent started = shadowOf(main).peekNextStartedActivity();
                assertEquals(option.optionClass.getName(), started.getComponent().getClassName());
                assertEquals(option.url, started.getStringExtra("url"));
                Activity screen = TestApp.follow(main);
                // A settings screen must list at least one preference.
                if (screen instanceof PreferenceActivity)
                    assertTrue(((PreferenceActivity) screen).getListView().getAdapter().getCount() > 0);
            } else {
                assertEquals(option.optionClass, shown.getClass());
                assertEquals(option.key, shown.getTag());
                // A WebFragment may show no text at all, so its last loaded URL is checked
                // instead; any other fragment gets the option's filter in its filtro argument.
                assertTrue(TestApp.texts(shown.getView()).size() > 0 || shown instanceof WebFragment);
                if (shown instanceof WebFragment)
                    assertEquals(option.url, shadowOf(((WebFragment) shown).webView).getLastLoadedUrl());
                else
                    assertEquals(option.filter, shown.getArguments().getString("filtro"));
            }
        }
        // The menu took the web pages' addresses from the synced settings.
        assertEquals(server.getRows("App").get(0).getString("URLPatrocinadores"), Config.opcionesMenu.get(option("Nuestros_Partners")).url);
    }

    @Test
    public void networkingRowsAreLockedUntilTheLoginRestoredAtStart() throws Exception {
        // With networking on, the participants row shows a lock and a click starts LoginActivity
        // instead of opening its screen.
        Config.TIENE_NETWORKING = true;
        MainActivity main = (MainActivity) TestApp.launch();
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        int participants = option("Participantes");
        assertEquals(View.VISIBLE, drawer.getAdapter().getView(participants, null, drawer).findViewById(R.id.imgDrawerLock).getVisibility());
        shadowOf(drawer).performItemClick(participants);
        TestApp.idle();
        // get, unlike peek, takes the intent off the queue, so it cannot be followed by mistake
        // later.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A login stored by an earlier run (prefs + table perfil) is back at the next start.
        main.getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE).edit().putString("RentadorCode", "PKA1001")
                .putString("Email", "ana@pickpack.example").putString("Password", "ana2020").putInt("IdContacto", 1001).commit();
        // The two roles joined by '|' are what the multiRole assertion below rests on.
        PickpackDbHelper.database.execSQL("insert into perfil (IdPerfil, IdUsuario, Nombre, Roles) values (501, 1001, 'Ana', 'visitante|expositor')");
        // Cleared so that the code seen after the next launch can only have come from the stored
        // prefs.
        Config.rentadorCode = "";
        main = (MainActivity) TestApp.launch();
        assertEquals("PKA1001", Config.rentadorCode);
        assertEquals(1001, Config.ID_CONTACTO_LOGIN);
        assertEquals(501, Config.ID_PERFIL_NETWORKING);
        assertTrue(Config.multiRole);
        assertEquals("es", Config.idioma);
        drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        // With the login restored, the same row no longer shows its lock.
        assertEquals(View.GONE, drawer.getAdapter().getView(participants, null, drawer).findViewById(R.id.imgDrawerLock).getVisibility());
    }

    @Test
    public void aDetailScreenLocksTheDrawerUntilUpOrBack() throws Exception {
        // A detail opened from the exhibitor list locks the drawer shut and hides its indicator;
        // the first pass leaves by Up, the second by Back, and each must return to the same list
        // instance with the drawer unlocked again.
        MainActivity main = home();
        DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        Fragment list = TestApp.open(main, "Expositores");
        for (int press = 0; press < 2; press++) {
            // Row 0 of the first visible list in the exhibitor screen opens its detail.
            shadowOf(lists(list.getView()).get(0)).performItemClick(0);
            TestApp.idle();
            assertTrue(TestApp.shown(main) != list);
            assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLayout.getDrawerLockMode(GravityCompat.START));
            assertFalse(main.drawerToggle.isDrawerIndicatorEnabled());
            if (press == 0)
                main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
            else
                main.onBackPressed();
            TestApp.idle();
            assertTrue(TestApp.shown(main) == list);
            assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLayout.getDrawerLockMode(GravityCompat.START));
            assertTrue(main.drawerToggle.isDrawerIndicatorEnabled());
        }
        // With no screen on top, Up is the drawer toggle's: the drawer starts to open.
        final int[] state = {DrawerLayout.STATE_IDLE};
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override public void onDrawerStateChanged(int newState) { state[0] = newState; }
        });
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertEquals(DrawerLayout.STATE_SETTLING, state[0]);
        assertTrue(TestApp.shown(main) == list);
    }

    @Test
    public void theSectorSpinnerFiltersThePlanAndTheExhibitorList() throws Exception {
        // With PLANO_IMAGEN off the plan has a planoView, whose greenNames set the sector check
        // reads.
        Config.PLANO_IMAGEN = false;
        MainActivity main = home();
        ActionBar bar = main.getSupportActionBar();
        PlanoFragment plan = (PlanoFragment) TestApp.open(main, "Plano");
        // Both the plan and the exhibitor list switch the action bar to list navigation with four
        // entries.
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertEquals(4, bar.getNavigationItemCount());
        // Entry 2 keeps B01 and drops B02 on the plan; on the list it keeps one exhibitor and
        // drops another.
        bar.setSelectedNavigationItem(2);
        TestApp.idle();
        assertTrue(plan.planoView.greenNames.contains("B01"));
        assertFalse(plan.planoView.greenNames.contains("B02"));

        Fragment list = TestApp.open(main, "Expositores");
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertEquals(4, bar.getNavigationItemCount());
        assertTrue(screen(list.getView()).contains("Cartonajes del Norte"));
        bar.setSelectedNavigationItem(2);
        TestApp.idle();
        List<String> shown = screen(TestApp.shown(main).getView());
        assertTrue(shown.contains("LogiRobot Systems"));
        assertFalse(shown.contains("Cartonajes del Norte"));
        // Choosing entry 0 reports the event as handled and brings back the full list.
        assertTrue(main.onNavigationItemSelected(0, 0));
        assertTrue(screen(TestApp.shown(main).getView()).contains("Cartonajes del Norte"));
    }

    @Test
    public void aResumeSyncsAndRefreshesTheScreenOnShow() throws Exception {
        // A server row with a newer FechaModificacion is fetched by the sync run from onResume,
        // and the list on show is rebuilt with the new name.
        MainActivity main = home();
        TestApp.open(main, "Expositores");
        JSONObject renamed = server.getRows("Expositor").get(3);
        // The newer modification date is what lets the incremental sync take the row; SyncTest
        // shows a change without it is skipped.
        server.putRow("Expositor", renamed.put("NombreComercial", "Cartonajes Norte Group").put("FechaModificacion", "/Date(1590000000000)/"));
        main.onResume();
        TestApp.idle();
        assertTrue(screen(TestApp.shown(main).getView()).contains("Cartonajes Norte Group"));
        // A rotation keeps the screen on show.
        main = (MainActivity) TestApp.recreate(main);
        assertTrue(screen(TestApp.shown(main).getView()).contains("Cartonajes Norte Group"));
    }

    @Test
    public void homeShowsItsTilesWithTheServersContent() throws Exception {
        // Turns on the weather, countdown and sign-up tiles; the event date is set ten days ahead
        // (10 × 86 400 000 ms), so the countdown reads 10 days.
        Config.TIENE_METEO = true;
        Config.TIENE_DIAS_FALTAN = true;
        Config.TIENE_FORMULARIO_INSCRIPCION = true;
        Config.FECHA_EVENTO = new java.util.Date(System.currentTimeMillis() + 10 * 86400000L);
        // Launched once before home() so that home() is a later start, as the carousel check below
        // needs.
        TestApp.launch();
        MainActivity main = home();
        InicioFragment home = (InicioFragment) TestApp.shown(main);
        List<String> texts = TestApp.texts(home.getView());
        assertTrue(texts.contains("12º"));
        assertTrue(texts.contains("15º"));
        assertTrue(texts.contains("10 " + main.getString(R.string.texto_dias)));
        assertTrue(texts.contains("https://pickpack.example/acreditacion"));
        // Three carousel pages, each with its own dot.
        assertEquals(3, home.carouselPager.getAdapter().getCount());
        assertEquals(3, home.carouselDots.getChildCount());
        assertEquals(View.VISIBLE, home.imagenLayout.getVisibility());

        // At a later start the carousel moves on by itself, also after the sync refreshed the screen.
        int page = home.carouselPager.getCurrentItem();
        // 2.3 s is long enough for the carousel to have moved; idle() then runs the posted page
        // change.
        Thread.sleep(2300);
        TestApp.idle();
        assertTrue(page != home.carouselPager.getCurrentItem());

        // The weather is asked for again each time the home is built.
        JSONObject madrid = server.getRows("Meteo").get(0);
        server.putRow("Meteo", madrid.put("Temp", 21.5));
        // The refresh item rebuilds the home, which asks for the weather again; 21.5 shows as 21º,
        // so the fraction is dropped.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.inicio_actualiza));
        TestApp.idle();
        assertTrue(TestApp.texts(TestApp.shown(main).getView()).contains("21º"));

        // The sign-up tile opens its address as the intent data; the settings menu item starts
        // SettingsActivity.
        tap(main, R.id.rlUrlInscripcion);
        assertEquals("https://pickpack.example/acreditacion", shadowOf(main).getNextStartedActivity().getDataString());
        TestApp.shown(main).onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeTilesOpenTheirScreens() throws Exception {
        // Turns on every tile the loop below taps, plus the directions, weather and badge tiles
        // checked after it.
        Config.TIENE_VOTACION_EN_INICIO = true;
        Config.TIENE_AHORA_INICIO = true;
        Config.TIENE_COMENTARIOS_INICIO = true;
        Config.TIENE_LOGIN_VISITANTE = true;
        Config.TIENE_ACREDITACION = true;
        Config.TIENE_COMO_LLEGAR_INICIO = true;
        Config.TIENE_METEO = true;
        // Event row 6 is set to run from ten minutes before to ten minutes after now plus
        // Config.GMT_OFFSET, so it counts as on now and the now tile lists it under its new name.
        long now = System.currentTimeMillis() + Config.GMT_OFFSET;
        server.putRow("Evento", server.getRows("Evento").get(6).put("FechaInicio", "/Date(" + (now - 600000) + ")/")
                .put("FechaFin", "/Date(" + (now + 600000) + ")/").put("Nombre", "Robots en directo"));
        MainActivity main = home();
        // Each pair is an R.id field name, read by reflection, and the fragment tag its tile must
        // show; Back must return to the home after each.
        String[][] tiles = {{"rlVotacion", "votacion"}, {"rlInicioLink1", "link1"}, {"rlExpositoresInicio", "Expositores"},
                {"rlConferenciasInicio", "Congreso"}, {"rlInicioAhora", "conferencias_ahora"}, {"rlInicioEnviaComentarios", "conferencias_comentarios"}};
        for (String[] tile : tiles) {
            tap(main, R.id.class.getField(tile[0]).getInt(null));
            Fragment shown = TestApp.shown(main);
            assertEquals(tile[1], shown.getTag());
            // Only the vote tile in this list opens a WebFragment, which loads the vote page.
            if (shown instanceof WebFragment)
                assertEquals("https://pickpack.example/votacion", shadowOf(((WebFragment) shown).webView).getLastLoadedUrl());
            if (tile[1].equals("conferencias_ahora"))
                assertTrue(screen(shown.getView()).contains("Robots en directo"));
            main.onBackPressed();
            TestApp.idle();
            assertTrue(TestApp.shown(main) instanceof InicioFragment);
        }
        // Later none are on: the tiles drop their counts.
        PickpackDbHelper.database.execSQL("update evento set fechainicio=0, fechafin=0, cuestionariofin=0");
        // onResume alone rereads the database; no sync is run.
        TestApp.shown(main).onResume();
        List<String> texts = TestApp.texts(TestApp.shown(main).getView());
        assertTrue(texts.contains("En curso") && texts.contains("Enviar comentario"));
        tap(main, R.id.rlComoLlegar);
        assertEquals(main.getString(R.string.geoPosRecinto), shadowOf(main).getNextStartedActivity().getDataString());
        tap(main, R.id.rlTiempo);
        // The weather tile opens a search whose data ends with the encoded query.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("weather%20Madrid"));
        tap(main, R.id.rlAsociaAcreditacion);
        // With no linked badge, the badge tile opens AsociarAcreditacionDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AsociarAcreditacionDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // A linked badge shows its code and a button that opens it.
        main.getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE).edit().putString("RentadorCode", "PKA1001").putString("NombreContacto", "Ana").commit();
        // Relaunches so the badge tile reads the code and name just stored in the prefs.
        main = home();
        assertTrue(TestApp.texts(TestApp.shown(main).getView()).contains(main.getString(R.string.localizador) + ": PKA1001\n" + main.getString(R.string.nombre) + ": Ana"));
        tap(main, R.id.btnAsociaAcreditacionMostrarBadge);
        assertEquals("acreditacion", TestApp.shown(main).getTag());
    }

    @Test
    public void sectorSelectionSavesTheFavouritesShownOnTheHome() throws Exception {
        // With per-sector notifications on, the preferences tile opens SeleccionSectorActivity
        // listing three sectors.
        Config.notificacionPorSector = true;
        MainActivity main = home();
        tap(main, R.id.rlPreferencias);
        SeleccionSectorActivity screen = (SeleccionSectorActivity) TestApp.follow(main);
        assertEquals(3, screen.sectorList.getAdapter().getCount());
        // Accepting with nothing checked only shows a toast and keeps the screen open.
        screen.acceptButton.performClick();
        assertEquals(screen.getString(R.string.selecciona_un_sector), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The options menu is built by hand on a RoboMenu; its mark-all item checks all three
        // rows, and a second press clears them.
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        android.view.MenuItem all = menu.findItem(R.id.chkMarcarTodas);
        screen.onOptionsItemSelected(all);
        assertEquals(3, screen.sectorList.getCheckedItemCount());
        screen.onOptionsItemSelected(all);
        assertEquals(0, screen.sectorList.getCheckedItemCount());
        // Row 1 is saved as idsector 2, and Back also saves and closes, leaving exactly one
        // favourite.
        screen.sectorList.setItemChecked(1, true);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(1, TestApp.count("select count(*) from sectorfavorito where idsector=2"));
        assertEquals(1, TestApp.count("select count(*) from sectorfavorito"));
        // onResume makes the home list the saved sector after its label.
        TestApp.shown(main).onResume();
        assertTrue(TestApp.texts(TestApp.shown(main).getView()).contains(main.getString(R.string.sectores_de_interes_texto) + " Intralogística"));
    }

    @Test
    public void settingsShowTheChosenToneAsItsSummary() throws Exception {
        // Opening Configuración starts a PreferenceActivity; the ringtone summary reads silent
        // until a tone URI goes through the change listener.
        MainActivity main = home();
        TestApp.open(main, "Configuración");
        PreferenceActivity settings = (PreferenceActivity) TestApp.follow(main);
        Preference tone = settings.findPreference("notificaciones_tono");
        assertEquals(settings.getString(R.string.pref_ringtone_silent), tone.getSummary());
        // The listener returns true, so the value is accepted and the summary changes.
        assertTrue(tone.getOnPreferenceChangeListener().onPreferenceChange(tone, "content://media/x/9"));
        assertNotEquals(settings.getString(R.string.pref_ringtone_silent), tone.getSummary());
    }

    @Test
    public void sponsorSlidesFadeToTheNextAndATapOpensItsLink() throws Exception {
        MainActivity main = home();
        // Sponsors and an ImageLoader are put on the activity by hand, and the slide task is run
        // directly instead of waiting for its timer.
        main.sponsors = new PickpackDbHelper(main).query(es.rentador.pickpack.model.AppSponsor.class, "", "");
        main.sponsorBanner = new es.rentador.pickpack.image.ImageLoader(main);
        new SlideTimerTask(main).run();
        TestApp.idle();
        // One run moves from index 0 to 1 and tags the image with the second sponsor's file; the
        // next run goes back to 0.
        assertEquals(1, main.sponsorIndex);
        assertTrue(((String) main.sponsorImage.getTag()).endsWith("/files/sponsor2.png"));
        // A tap opens the current sponsor's link as the intent data.
        main.sponsorImage.performClick();
        assertEquals("https://pickpack.example/sponsors/logirobot", shadowOf(main).getNextStartedActivity().getDataString());
        new SlideTimerTask(main).run();
        TestApp.idle();
        assertEquals(0, main.sponsorIndex);
    }

    @Test
    public void thePushTokenIsRegisteredOnTheServer() throws Exception {
        // A launch alone registers: the token saved under registration_id in the GCM prefs is sent
        // to the server once, with tipo Android.
        MainActivity main = (MainActivity) TestApp.launch();
        String token = main.getSharedPreferences("GCM", Context.MODE_PRIVATE).getString("registration_id", "");
        assertFalse(token.isEmpty());
        assertEquals(1, server.pushRegistrations.size());
        assertEquals(token, server.pushRegistrations.get(0).getString("deviceid"));
        assertEquals("Android", server.pushRegistrations.get(0).getString("tipo"));
    }

    @Test
    public void logoutWipesTheLoginAndLeaves() throws Exception {
        Config.TIENE_DESCONECTAR = true;
        MainActivity main = home();
        // A stored login with a profile row and an appointment row is set up, then home()
        // relaunches to pick it up.
        main.getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE).edit().putString("RentadorCode", "PKA1001").putInt("IdContacto", 1001).commit();
        PickpackDbHelper.database.execSQL("insert into perfil (IdPerfil, Roles) values (501, 'visitante')");
        PickpackDbHelper.database.execSQL("insert into cita (IdCita) values (7)");
        main = home();
        // After confirming logout the app calls System.exit; this manager turns that call into a
        // SecurityException the test catches, and allows every other check.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit"); }
        });
        boolean left = false;
        try {
            TestApp.open(main, main.getString(R.string.opcion_cerrar_sesion));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestApp.idle();
        } catch (SecurityException exit) {
            left = true;
        } finally {
            // Restored in finally so the rest of the JVM runs with the manager it had before.
            System.setSecurityManager(before);
        }
        // Afterwards the perfil and cita tables are empty, RentadorCode is stored as empty rather
        // than removed (the default x is not returned), and ID_CONTACTO_LOGIN is 0.
        assertTrue(left && main.isFinishing());
        assertEquals(0, TestApp.count("select count(*) from perfil"));
        assertEquals(0, TestApp.count("select count(*) from cita"));
        assertEquals("", main.getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE).getString("RentadorCode", "x"));
        assertEquals(0, Config.ID_CONTACTO_LOGIN);
    }
}

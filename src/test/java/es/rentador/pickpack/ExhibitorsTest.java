/*
 * Robolectric tests that start the app, drive it through the drawer, home tiles, action bar, list
 * rows, card pages and touches on the plan, and then check laid-out row texts, highlighted spans,
 * started intents, database counts and the plan's state. Small helpers do the layout and input:
 * most of them lay a view out at 480×800 first, because rows, the plan's coordinates and drawing
 * need a measured view. Tests that set Config flags or change the server's rows do so before
 * TestApp.launch. Every step that should start work ends with TestApp.idle before its result is
 * read.
 */
package es.rentador.pickpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.server.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Exhibitors, their card, products, the floor plan and the carousel, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {

    /**
     * Set before each test so a test can read and replace the server's tables with getRows, putRow
     * and setRows.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
    }

    // ---- helpers ----

    /** Taps the drawer row of an option key (two rows are titled "Actividades"). */
    private static Fragment openKey(MainActivity main, String key) throws Exception {
        // Looks rows up by option key, not title, and clicks drawer position i, so drawer rows are
        // taken to follow Config.opcionesMenu order.
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < Config.opcionesMenu.size(); i++)
            if (Config.opcionesMenu.get(i).key.equals(key)) {
                shadowOf(drawer).performItemClick(i);
                TestApp.idle();
                return TestApp.shown(main);
            }
        // A key that matches no option fails the test with the key as its message.
        throw new AssertionError(key);
    }

    private static void layout(View v) {
        // Exact 480×800 specs force a real measure and layout, so a ListView creates child row
        // views that getChildAt can return. It makes only the rows that fit, so helpers that walk
        // children see on-screen rows only.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    /** The text of one view in each row of a list, as laid out on screen. */
    private static List<String> column(ListView list, int id) {
        layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    /**
     * Returns the CharSequence itself, not a String, so highlighted can still read its spans.
     */
    private static CharSequence text(ListView list, int row, int id) {
        layout(list);
        return ((TextView) list.getChildAt(row).findViewById(id)).getText();
    }

    /** The parts of a text drawn in the highlight colour. */
    private static List<String> highlighted(CharSequence text) {
        List<String> out = new ArrayList<>();
        // Plain text with no spans gives an empty list, which is how a match outside the name
        // shows as no highlight.
        if (text instanceof Spanned)
            for (ForegroundColorSpan s : ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class))
                out.add(text.subSequence(((Spanned) text).getSpanStart(s), ((Spanned) text).getSpanEnd(s)).toString());
        return out;
    }

    /**
     * Depth-first and pre-order; the visibility check applies only to the matched view itself, so
     * children of a hidden group are still searched. Returns null when nothing matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE)
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Types into the action bar's search field. */
    private static void type(MainActivity main, String query) throws Exception {
        // Passing false changes the query text without submitting it; the filtering checked here
        // follows the text alone. Fails with NullPointerException if no SearchView is visible.
        find(main.getWindow().getDecorView(), SearchView.class).setQuery(query, false);
        TestApp.idle();
    }

    /** Taps an action bar item shown as a button. */
    private static ActionMenuItemView action(MainActivity main, int id) throws Exception {
        // Flattens the whole window first, then matches by menu item id, so overflow items not
        // shown as buttons are never found.
        List<View> all = new ArrayList<>();
        collect(main.getWindow().getDecorView(), all);
        for (View v : all)
            if (v instanceof ActionMenuItemView && ((ActionMenuItemView) v).getItemData().getItemId() == id) {
                v.performClick();
                TestApp.idle();
                // The tapped view is returned so a test can read its item's title after the tap,
                // as with the product type filter.
                return (ActionMenuItemView) v;
            }
        throw new AssertionError("no action " + id);
    }

    private static void collect(View v, List<View> out) {
        // Adds the root before its children, giving the same pre-order as find.
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static void tapRow(ListView list, int row) throws Exception {
        // Rows must exist as laid-out children before the shadow can click one.
        layout(list);
        shadowOf(list).performItemClick(row);
        TestApp.idle();
    }

    private static String viewed(MainActivity main) {
        // getNextStartedActivity removes the intent it returns, so back-to-back calls check
        // successive launches in order. If no activity was started, i is null and the assertion
        // fails.
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    private static ExpositorViewPagerFragment card(MainActivity main, String name) {
        // Fails with ClassCastException if the shown fragment is not an exhibitor card.
        ExpositorViewPagerFragment detail = (ExpositorViewPagerFragment) TestApp.shown(main);
        assertEquals(name, detail.expositor.NombreComercial);
        return detail;
    }

    private static void touch(View v, int action, float x, float y, long t) {
        // The down time stays fixed at 1000 while the event time is t; pointer coordinates are in
        // view pixels.
        v.dispatchTouchEvent(MotionEvent.obtain(1000, t, action, x, y, 0));
    }

    /** A finger tap at a point of the plan (plan units), resolved as the plan is drawn. */
    private static void tapPlan(PlanoView plan, float x, float y, long t) {
        // k is plan units per screen pixel, read from the mapping between 0 and 1, which assumes a
        // linear mapping. For example, if toPlanX(0) is 10 and k is 0.5, plan x 40 becomes (40 −
        // 10) / 0.5 = 60 px.
        float k = plan.toPlanX(1f) - plan.toPlanX(0f);
        float sx = (x - plan.toPlanX(0f)) / k, sy = (y - plan.toPlanY(0f)) / k;
        touch(plan, MotionEvent.ACTION_DOWN, sx, sy, t);
        // The up event comes 50 ms after the down, at the same point, so it stays a short tap.
        touch(plan, MotionEvent.ACTION_UP, sx, sy, t + 50);
        // The draw to a throwaway 480×800 bitmap has to happen before callers read planoButton or
        // standSpinner.
        plan.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    /** Waits for an image from the server to arrive in its view. */
    private static boolean loaded(ImageView image) throws Exception {
        // At most 30 idle passes, stopping as soon as a drawable is set; returns false instead of
        // failing, and callers assert on the result.
        for (int i = 0; i < 30 && image.getDrawable() == null; i++)
            TestApp.idle();
        return image.getDrawable() != null;
    }

    // ---- the jobs ----

    @Test
    public void exhibitorListSearchesMarksAndFilters() throws Exception {
        MainActivity main = (MainActivity) TestApp.launch();
        ExhibitorListFragment list = (ExhibitorListFragment) TestApp.open(main, "Expositores");
        ListView rows = list.getListView();
        // Rows keep this fixed order, not alphabetical, so row 2 is LogiRobot Systems and row 3 is
        // Cartonajes del Norte in the marks below.
        assertEquals(Arrays.asList("Envases Levante S.L.", "Feria PickPack", "LogiRobot Systems", "Cartonajes del Norte"),
                column(rows, R.id.lblExpositorRowNombre));
        assertEquals("Stand A02", text(rows, 0, R.id.lblExpositorRowStand).toString());
        assertEquals("L", text(rows, 2, R.id.lblLetraExpositor).toString());

        type(main, "robot");
        assertEquals(Arrays.asList("LogiRobot Systems"), column(rows, R.id.lblExpositorRowNombre));
        // The lowercase query matches case-insensitively, and the span covers the original-case
        // "Robot".
        assertEquals(Arrays.asList("Robot"), highlighted(text(rows, 0, R.id.lblExpositorRowNombre)));
        type(main, "zzz");
        // A query with no matches raises this toast and leaves the previous result on screen
        // instead of an empty list.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.noSehanEncontradoExpositores), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("LogiRobot Systems"), column(rows, R.id.lblExpositorRowNombre));
        // Clearing the query brings back all four rows, which the row indexes below rely on.
        type(main, "");

        layout(rows);
        // Row 2 is LogiRobot, whose id is 3, and row 3 is Cartonajes, id 4, as the count queries
        // confirm.
        rows.getChildAt(2).findViewById(R.id.chkExpositorFavorito).performClick();
        rows.getChildAt(3).findViewById(R.id.chkExpositorVisitado).performClick();
        assertEquals(1, TestApp.count("select count(*) from ExpositorFavorito where IdExpositor=3"));
        assertEquals(1, TestApp.count("select count(*) from ExpositorVisitado where IdExpositor=4"));

        action(main, R.id.lisexpo_favoritas);
        assertEquals(Arrays.asList("LogiRobot Systems"), column(rows, R.id.lblExpositorRowNombre));
        assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.chkExpositorFavorito)).isChecked());
        // A second tap turns the favourites filter off before the visited filter is tried.
        action(main, R.id.lisexpo_favoritas);
        action(main, R.id.lisexpo_visitados);
        assertEquals(Arrays.asList("Cartonajes del Norte"), column(rows, R.id.lblExpositorRowNombre));
        action(main, R.id.lisexpo_visitados);

        // The action bar's sector list: Todos, Envase y embalaje, Intralogística, Maquinaria.
        main.getSupportActionBar().setSelectedNavigationItem(2);
        TestApp.idle();
        // Item 2 keeps Feria PickPack and LogiRobot Systems.
        assertEquals(Arrays.asList("Feria PickPack", "LogiRobot Systems"), column(rows, R.id.lblExpositorRowNombre));

        // The home tile opens the same list over the home screen.
        TestApp.open(main, RuntimeEnvironment.getApplication().getString(R.string.opcion_inicio));
        ((InicioFragment) TestApp.shown(main)).expositoresLayout.performClick();
        TestApp.idle();
        // Opened from the home tile, the list shows all four rows, so the earlier sector choice
        // does not carry over.
        assertEquals(4, column(((ExhibitorListFragment) TestApp.shown(main)).getListView(), R.id.lblExpositorRowNombre).size());
    }

    @Test
    public void officialAgendaActivitiesAndNewsOpenTheirTargets() throws Exception {
        // Set before launch so the app is built with it.
        Config.NOTICIAS_OFICIAL = true;
        MainActivity main = (MainActivity) TestApp.launch();
        ExhibitorListFragment agenda = (ExhibitorListFragment) openKey(main, "Agenda");
        assertEquals(Arrays.asList("Acto inaugural", "Entrega de premios"), column(agenda.getListView(), R.id.lblActividadTitulo));
        tapRow(agenda.getListView(), 0);
        // Tapping an agenda row leaves the same fragment on screen.
        assertTrue(TestApp.shown(main) == agenda);

        ExhibitorListFragment activities = (ExhibitorListFragment) openKey(main, "Actividades");
        // Feria PickPack appears twice because the rows are activities, each with its exhibitor's
        // name.
        assertEquals(Arrays.asList("Feria PickPack", "Envases Levante S.L.", "LogiRobot Systems", "Feria PickPack"),
                column(activities.getListView(), R.id.lblActividadNombreExpositor));
        type(main, "demostración");
        // The accented query matches the capitalised title, and the span keeps the text as
        // displayed.
        assertEquals(Arrays.asList("Demostración"), highlighted(text(activities.getListView(), 0, R.id.lblActividadTitulo)));
        tapRow(activities.getListView(), 0);
        // An activity row opens its exhibitor's card, here the first one found.
        card(main, "Envases Levante S.L.");

        ExhibitorListFragment news = (ExhibitorListFragment) openKey(main, "Noticias");
        assertEquals(Arrays.asList("Abierta la acreditación"), column(news.getListView(), R.id.lblNoticiaTitulo));
        main.getSupportActionBar().setSelectedNavigationItem(2);
        TestApp.idle();
        tapRow(news.getListView(), 0);
        // With a sector chosen, tapping the news row launches a VIEW intent for its web address.
        assertEquals("https://pickpack.example/noticias/1", viewed(main));
    }

    @Test
    public void exhibitorCardLinksMarksSharesAndTabs() throws Exception {
        // Both flags are set before launch so the card shows the address and the menu has the plan
        // action.
        Config.MOSTRAS_DATOS_DIRECCION_EXPOSITOR = true;
        Config.TIENE_BOTON_PLANO_EXPO = true;
        MainActivity main = (MainActivity) TestApp.launch();
        ExhibitorListFragment list = (ExhibitorListFragment) TestApp.open(main, "Expositores");
        tapRow(list.getListView(), 0);
        ExpositorViewPagerFragment detail = card(main, "Envases Levante S.L.");
        // Child fragment 0 is the card page, whose views carry the fields checked below.
        View card = detail.getChildFragmentManager().getFragments().get(0).getView();
        List<String> shown = TestApp.texts(card);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Envases Levante S.L.", "Stand A02", "Calle del Puerto 12")));
        assertTrue(loaded((ImageView) card.findViewById(R.id.imgExpositorLogoFicha)));

        card.findViewById(R.id.lblExpositorWeb).performClick();
        assertEquals("https://envaseslevante.example", viewed(main));
        card.findViewById(R.id.lblExpositorEmail).performClick();
        // Email, phone and web fields each launch VIEW intents with the value as is, so the phone
        // keeps its spaces.
        assertEquals("mailto:ventas@envaseslevante.example", viewed(main));
        card.findViewById(R.id.lblExpositorTelefono).performClick();
        assertEquals("tel:+34 960 000 000", viewed(main));
        card.findViewById(R.id.ivFichaExpositorLinkedin).performClick();
        assertEquals("https://www.linkedin.com/company/envases-levante", viewed(main));
        card.findViewById(R.id.ivFichaExpositorTwitter).performClick();
        assertEquals("https://twitter.com/envaseslevante", viewed(main));
        card.findViewById(R.id.ivFichaExpositorFacebook).performClick();
        assertEquals("https://facebook.com/envaseslevante", viewed(main));

        card.findViewById(R.id.chkExpositorFichaFavorito).performClick();
        card.findViewById(R.id.chkExpositorFichaVisitado).performClick();
        // Exhibitor 2 is Envases Levante, row 0 of the list below.
        assertEquals(1, TestApp.count("select count(*) from ExpositorFavorito where IdExpositor=2"));
        assertEquals(1, TestApp.count("select count(*) from ExpositorVisitado where IdExpositor=2"));
        // The list must be laid out again to read the checkbox state that the card's taps stored.
        layout(list.getListView());
        assertTrue(((CheckBox) list.getListView().getChildAt(0).findViewById(R.id.chkExpositorFavorito)).isChecked());
        assertTrue(((CheckBox) list.getListView().getChildAt(0).findViewById(R.id.chkExpositorVisitado)).isChecked());

        // Name, stand, web, email and phone, in that order and joined by newlines.
        assertEquals("Envases Levante S.L.\nStand A02\nhttps://envaseslevante.example\nventas@envaseslevante.example\n+34 960 000 000",
                detail.createShareIntent().getStringExtra(Intent.EXTRA_TEXT));
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.FichaExpoMapa));
        // The map action builds a geo query from the address, city and country joined by '+'.
        assertEquals("geo:0,0?q=Calle del Puerto 12+Valencia+España", viewed(main));
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.FichaExpoPlano));
        TestApp.idle();
        // The plan selects the module named by the stand value alone, "A02", while the card
        // displays "Stand A02".
        assertEquals("A02", ((PlanoFragment) TestApp.shown(main)).planoView.selectedName);
        // Going back returns to the card so its pager can be used below.
        main.onBackPressed();
        TestApp.idle();

        detail.viewPager.setCurrentItem(1);
        TestApp.idle();
        // Page 1 is contacts, child fragment 1, with one row per contact.
        ListView contacts = ((ExpositorFragment) detail.getChildFragmentManager().getFragments().get(1)).getListView();
        assertEquals(Arrays.asList("Bruno Sanz", "Lucía Ferrer"), column(contacts, R.id.lblContactoExpositorNombre));
        contacts.getChildAt(0).findViewById(R.id.ivContactoExpositorEmail).performClick();
        assertEquals("mailto:bruno@envaseslevante.example", viewed(main));
        contacts.getChildAt(0).findViewById(R.id.ivContactoExpositorLinkedin).performClick();
        assertEquals("https://www.linkedin.com/in/brunosanz", viewed(main));
        contacts.getChildAt(1).findViewById(R.id.ivContactoExpositorTwitter).performClick();
        assertEquals("https://twitter.com/luciaferrer", viewed(main));

        String[] tabs = {"EcoTray", "Nueva línea compostable", "Demostración EcoTray"};
        // Pages 2 to 4 each show one of the texts in tabs, indexed by tab − 2.
        for (int tab = 2; tab <= 4; tab++) {
            detail.viewPager.setCurrentItem(tab);
            TestApp.idle();
            layout(detail.getView());
            assertTrue(TestApp.texts(detail.getView()).contains(tabs[tab - 2]));
        }

        // Rotations rebuild the card and its pages from their arguments.
        for (int tab : new int[] {4, 1}) {
            // ViewPager keeps the pages next to the current one, so after page 4 the pages 3 and 4
            // texts show. After page 1 the card's stand, a contact and the first product show,
            // from pages 0, 1 and 2.
            detail.viewPager.setCurrentItem(tab);
            TestApp.idle();
            // recreate returns a new activity, so main and detail are looked up again from it.
            main = (MainActivity) TestApp.recreate(main);
            detail = card(main, "Envases Levante S.L.");
            layout(detail.getView());
            assertTrue(TestApp.texts(detail.getView()).containsAll(tab == 4 ? Arrays.asList(tabs[1], tabs[2])
                    : Arrays.asList("Stand A02", "Bruno Sanz", tabs[0])));
        }
    }

    @Test
    public void productCatalogueSearchesFiltersAndOpensTheExhibitor() throws Exception {
        // Set before launch so the action bar gets the product type filter.
        Config.TIENE_FILTRO_TIPO_PRODUCTO = true;
        MainActivity main = (MainActivity) TestApp.launch();
        ProductListFragment products = (ProductListFragment) TestApp.open(main, "Productos");
        assertEquals(Arrays.asList("EcoTray", "NorteBox", "ReFilm", "LogiBot"), column(products.listView, R.id.lblProductoMarca));

        type(main, "robot");
        assertEquals(Arrays.asList("LogiBot"), column(products.listView, R.id.lblProductoMarca));
        // "robot" matches LogiBot through its exhibitor's name, so the highlight lands on the
        // exhibitor label, not the brand.
        assertEquals(Arrays.asList("Robot"), highlighted(text(products.listView, 0, R.id.lblProductoExpositor)));
        type(main, "");

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ecologico),
                action(main, R.id.productos_tipo).getItemData().getTitle().toString());
        assertEquals(Arrays.asList("EcoTray", "ReFilm"), column(products.listView, R.id.lblProductoMarca));
        // Closing the search field keeps the type filter, so both rows remain.
        find(main.getWindow().getDecorView(), SearchView.class).setIconified(true);
        assertEquals(Arrays.asList("EcoTray", "ReFilm"), column(products.listView, R.id.lblProductoMarca));

        TextView description = (TextView) products.listView.getChildAt(1).findViewById(R.id.lblProductoDescripcion);
        assertEquals(View.GONE, description.getVisibility());
        // The first tap on a row only shows its description and keeps the list on screen.
        tapRow(products.listView, 1);
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals("Film retráctil reciclado", description.getText().toString());
        assertTrue(TestApp.shown(main) == products);
        // A second tap on the same, already expanded row opens that product's exhibitor, Envases
        // Levante.
        shadowOf(products.listView).performItemClick(1);
        TestApp.idle();
        card(main, "Envases Levante S.L.");
    }

    @Test
    public void planMenuShowsThePlanPage() throws Exception {
        MainActivity main = (MainActivity) TestApp.launch();
        TestApp.open(main, "Plano");
        // With the default config the plan option starts another activity, which follow returns.
        MapImageActivity plan = (MapImageActivity) TestApp.follow(main);
        String url = shadowOf(find(plan.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertEquals(Config.URL_PLANO_IMAGEN, url);
        // "android_asset/" is 14 characters long, so the substring is the asset path;
        // ".../android_asset/x/y.html" gives "x/y.html". readAllBytes needs Java 9 or later.
        String page = new String(plan.getAssets().open(url.substring(url.indexOf("android_asset/") + 14)).readAllBytes(), "UTF-8");
        assertTrue(page.contains("A02"));
    }

    @Test
    public void vectorPlanSelectsStandsZoomsPansAndHighlightsSectors() throws Exception {
        // Turning the image plan off makes the drawer open PlanoFragment with its drawn plan.
        Config.PLANO_IMAGEN = false;
        MainActivity main = (MainActivity) TestApp.launch();
        PlanoFragment fragment = (PlanoFragment) TestApp.open(main, "Plano");
        PlanoView plan = fragment.planoView;

        // Plan point (40, 11) lies in Envases Levante's stand, so the button shows its name and
        // opens its card.
        tapPlan(plan, 40, 11, 1000);
        assertEquals(View.VISIBLE, fragment.planoButton.getVisibility());
        assertEquals("Envases Levante S.L.", fragment.planoButton.getText().toString());
        fragment.planoButton.performClick();
        TestApp.idle();
        card(main, "Envases Levante S.L.");
        main.onBackPressed();
        TestApp.idle();

        // The action bar's sector list has four items here as well, and item 2 marks stands A01
        // and B01 green.
        assertEquals(4, main.getSupportActionBar().getNavigationItemCount());
        main.getSupportActionBar().setSelectedNavigationItem(2);
        TestApp.idle();
        assertEquals(Arrays.asList("A01", "B01"), plan.greenNames);

        // A double tap doubles the zoom: the same screen span covers half the plan.
        float span = plan.toPlanX(100) - plan.toPlanX(0);
        touch(plan, MotionEvent.ACTION_DOWN, 50, 50, 2000);
        touch(plan, MotionEvent.ACTION_UP, 50, 50, 2050);
        touch(plan, MotionEvent.ACTION_DOWN, 50, 50, 2150);
        touch(plan, MotionEvent.ACTION_UP, 50, 50, 2200);
        // Four events in 200 ms at one point make two taps; afterwards 100 px covers half as many
        // plan units, within 0.01.
        assertEquals(span / 2, plan.toPlanX(100) - plan.toPlanX(0), 0.01);
        // A drag moves the plan with the finger.
        float under = plan.toPlanX(100);
        touch(plan, MotionEvent.ACTION_DOWN, 100, 100, 3000);
        touch(plan, MotionEvent.ACTION_MOVE, 150, 100, 3050);
        touch(plan, MotionEvent.ACTION_MOVE, 200, 100, 3100);
        touch(plan, MotionEvent.ACTION_UP, 200, 100, 3150);
        // After a 100 px drag to the right, the plan point that was under x = 100 sits under x =
        // 200, within half a unit.
        assertEquals(under, plan.toPlanX(200), 0.5);
        // After the zoom and drag, tapPlan still hits stand B01, because it converts through the
        // current mapping.
        tapPlan(plan, 15, 37, 4000);
        assertEquals("LogiRobot Systems", fragment.planoButton.getText().toString());
        // A second pinch elsewhere zooms about its own centre: the plan does not jump.
        pinch(plan, 100, 100, 5000);
        // The plan point under (300, 400) is taken after a first pinch has already changed the
        // zoom.
        float x = plan.toPlanX(300), y = plan.toPlanY(400);
        pinch(plan, 300, 400, 6000);
        assertEquals(x, plan.toPlanX(300), 0.5);
        assertEquals(y, plan.toPlanY(400), 0.5);
    }

    /** Two fingers spread apart about a point. */
    private static void pinch(View v, float x, float y, long t) {
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        p[0].id = 0;
        p[1].id = 1;
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP carry pointer index 1 in bits 8 and up, so
        // they refer to the second finger.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | 1 << 8, MotionEvent.ACTION_UP};
        // Half-distance of each finger from the centre per event: it grows from 100 to 200, so the
        // span doubles from 200 to 400 px.
        float[] d = {100, 100, 150, 200, 200, 200};
        for (int i = 0; i < 6; i++) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = x - d[i];
            b.x = x + d[i];
            a.y = b.y = y;
            // The first and last events carry one pointer and the rest carry two; events are 20 ms
            // apart.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], i == 0 || i == 5 ? 1 : 2, p,
                    new MotionEvent.PointerCoords[] {a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    /** The colour drawn at the centre of a stand's favourite/visited icon (24 px at its top-left corner). */
    private static int iconCentre(PlanoView plan, Bitmap screen, float x, float y) {
        // icon is 12 divided by the plan scale factor, in plan units. Adding it to a stand's
        // top-left corner gives the icon's centre, which becomes a pixel the same way as in
        // tapPlan.
        float k = plan.toPlanX(1f) - plan.toPlanX(0f), icon = 12f / Config.FACTOR_ESCALA_PLANO;
        return screen.getPixel((int) ((x + icon - plan.toPlanX(0f)) / k), (int) ((y + icon - plan.toPlanY(0f)) / k));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void favouriteAndVisitedStandsShowTheirIconsOnTheVectorPlan() throws Exception {
        Config.PLANO_IMAGEN = false;
        MainActivity main = (MainActivity) TestApp.launch();
        // Rows are inserted after launch but before the plan opens, so the plan is built with
        // them. Exhibitor 2 is at A02 and exhibitor 3 at B01.
        PickpackDbHelper.database.execSQL("insert into expositorfavorito (idexpositor) values (2)");
        PickpackDbHelper.database.execSQL("insert into expositorvisitado (idexpositor) values (3)");
        PlanoView plan = ((PlanoFragment) TestApp.open(main, "Plano")).planoView;
        Bitmap screen = Bitmap.createBitmap(plan.getWidth(), plan.getHeight(), Bitmap.Config.ARGB_8888);
        plan.draw(new Canvas(screen));
        assertEquals(0xFFFFC107, iconCentre(plan, screen, 30, 5)); // A02, the star
        assertEquals(0xFF2E9E44, iconCentre(plan, screen, 5, 30)); // B01, the tick
    }

    @Test
    public void carouselShowsItsImages() throws Exception {
        MainActivity main = (MainActivity) TestApp.launch();
        InicioFragment home = (InicioFragment) TestApp.shown(main);
        // The carousel adapter holds three pages.
        assertEquals(3, home.carouselPager.getAdapter().getCount());
        TestApp.idle();
        assertTrue(loaded((ImageView) home.carouselPager.findViewById(R.id.imageView)));
        // After recreate, the new home fragment must load its image again.
        main = (MainActivity) TestApp.recreate(main);
        home = (InicioFragment) TestApp.shown(main);
        assertTrue(loaded((ImageView) home.carouselPager.findViewById(R.id.imageView)));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void sectorClauseTakesProductCodesFeaturedRowsAndWholeSectorIds() throws Exception {
        Config.PLANO_IMAGEN = false;
        // Row 3 (Cartonajes) is copied through its string form so edits leave the server's own row
        // unchanged; other is already a copy, so it is edited directly below.
        JSONObject other = new JSONObject(server.getRows("Expositor").get(3).toString());
        // Sector "12" must not count as sector 2: item 2 below still lists only Feria PickPack and
        // LogiRobot Systems.
        server.putRow("Expositor", new JSONObject(other.toString()).put("IdExpositor", 5).put("NombreComercial", "Etiquetas Sur").put("Stand", "C01").put("Sector", "12").put("Orden", 5));
        server.putRow("Expositor", other.put("IdExpositor", 6).put("NombreComercial", "Maquinas Este").put("Stand", "C02").put("Sector", "").put("Orden", 6));
        // With an empty Sector, Maquinas Este can only reach item 3 through this product's
        // CodigoSector "0301".
        server.putRow("Producto", new JSONObject(server.getRows("Producto").get(0).toString()).put("IdProducto", 9).put("IdExpositor", 6).put("CodigoSector", "0301"));
        // This featured row brings exhibitor 4, Cartonajes, into item 3.
        server.setRows("ExpositorDestacado", Arrays.asList(new JSONObject().put("IdExpositorDestacado", 4).put("IdSector", 3)));
        MainActivity main = (MainActivity) TestApp.launch();
        ListView rows = ((ExhibitorListFragment) TestApp.open(main, "Expositores")).getListView();
        main.getSupportActionBar().setSelectedNavigationItem(3);
        TestApp.idle();
        assertEquals(Arrays.asList("Cartonajes del Norte", "Feria PickPack", "LogiRobot Systems", "Maquinas Este"),
                column(rows, R.id.lblExpositorRowNombre));
        main.getSupportActionBar().setSelectedNavigationItem(2);
        TestApp.idle();
        assertEquals(Arrays.asList("Feria PickPack", "LogiRobot Systems"), column(rows, R.id.lblExpositorRowNombre));

        PlanoView plan = ((PlanoFragment) TestApp.open(main, "Plano")).planoView;
        main.getSupportActionBar().setSelectedNavigationItem(3);
        TestApp.idle();
        // B02 is marked green and is also the only red stand.
        assertEquals(Arrays.asList("A01", "B01", "B02", "C02"), plan.greenNames);
        assertEquals(Arrays.asList("B02"), plan.redNames);
    }

    @Test
    public void searchMatchesNameStandOrProductAndHighlightsIgnoringCaseAndAccents() throws Exception {
        // Matching ignores case and accents, while the wrapped text keeps the original spelling of
        // each match.
        assertEquals("<b>Logística</b> y <b>LOGÍSTICA</b>", AppUtils.wrapMatches("Logística y LOGÍSTICA", "logistica", "<b>", "</b>"));
        assertEquals("La <b>demostración</b>", AppUtils.wrapMatches("La demostración", "DEMOSTRACIÓN", "<b>", "</b>"));
        MainActivity main = (MainActivity) TestApp.launch();
        ListView rows = ((ExhibitorListFragment) TestApp.open(main, "Expositores")).getListView();
        type(main, "b0");
        assertEquals(Arrays.asList("LogiRobot Systems", "Cartonajes del Norte"), column(rows, R.id.lblExpositorRowNombre));
        // "b0" matches the stands, so the highlight is in row 1's stand label.
        assertEquals(Arrays.asList("B0"), highlighted(text(rows, 1, R.id.lblExpositorRowStand)));
        type(main, "ecotray");
        assertEquals(Arrays.asList("Envases Levante S.L."), column(rows, R.id.lblExpositorRowNombre));
        // A match only in a product name lists the exhibitor with nothing highlighted in its name.
        assertEquals(Arrays.asList(), highlighted(text(rows, 0, R.id.lblExpositorRowNombre)));
    }

    @Test
    public void standLookupOffersOneExhibitorSeveralOrNone() throws Exception {
        Config.PLANO_IMAGEN = false;
        // A second exhibitor at stand B01 gives that stand two candidates.
        server.putRow("Expositor", new JSONObject(server.getRows("Expositor").get(3).toString()).put("IdExpositor", 5).put("NombreComercial", "Etiquetas Sur").put("Stand", "B01"));
        List<JSONObject> modules = server.getRows("Modulo");
        // Both new modules copy module 3's position except posx, at 55 and 80.
        modules.add(new JSONObject(modules.get(3).toString()).put("Nombre", "C01").put("posx", 55.0));
        modules.add(new JSONObject(modules.get(3).toString()).put("Nombre", "A02-A03").put("posx", 80.0));
        server.setRows("Modulo", modules);
        MainActivity main = (MainActivity) TestApp.launch();
        PlanoFragment fragment = (PlanoFragment) TestApp.open(main, "Plano");

        // The module "A02-A03" resolves to Envases Levante's stand A02, so a module can name
        // several stands.
        tapPlan(fragment.planoView, 85, 37, 1000);
        assertEquals("Envases Levante S.L.", fragment.planoButton.getText().toString());
        // Module C01 has no exhibitor, so both the button and the picker stay hidden.
        tapPlan(fragment.planoView, 60, 37, 2000);
        assertEquals(View.GONE, fragment.planoButton.getVisibility());
        assertEquals(View.GONE, fragment.standSpinner.getVisibility());
        tapPlan(fragment.planoView, 15, 37, 3000);
        assertEquals(View.GONE, fragment.planoButton.getVisibility());
        assertEquals(View.VISIBLE, fragment.standSpinner.getVisibility());
        // Three entries: the prompt first, then the two exhibitors at B01, with Etiquetas Sur at
        // position 2.
        assertEquals(3, fragment.standSpinner.getCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.seleccione_expositor), fragment.standSpinner.getItemAtPosition(0));
        assertEquals("Etiquetas Sur", fragment.standSpinner.getItemAtPosition(2));
        fragment.standSpinner.setSelection(2);
        // The spinner acts on the new selection only after the fragment is laid out and the main
        // looper idles.
        layout(fragment.getView());
        TestApp.idle();
        card(main, "Etiquetas Sur");
    }
}

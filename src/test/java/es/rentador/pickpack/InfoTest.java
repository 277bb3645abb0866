/*
 * Runs the app's information screens end to end in Robolectric. Each test gets a running server
 * from TestApp.start(), may change its rows or Config flags before TestApp.launch, then opens
 * screens by drawer title through TestApp.open. Assertions read shown texts, loaded URLs, toasts,
 * started intents, shared preferences and database counts. The helpers lay lists out so that their
 * rows exist, idle the looper until images arrive, and fill in the dialog that links a badge.
 */
package es.rentador.pickpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.SearchView;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.server.StandInServer;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The information screens, from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
    }

    /** Idles the main looper until the condition holds (images arrive from a background thread). */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 100 idles and returns the final check, so the caller's assertion fails
        // instead of hanging.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            TestApp.idle();
        return condition.getAsBoolean();
    }

    private static boolean loaded(ImageView view) throws InterruptedException {
        return waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
    }

    private static List<String> rows(ListView list) {
        // A ListView creates child views only when it is measured and laid out; without this,
        // texts() would find no rows. A height of 4000 leaves room for every row these tests
        // expect.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return TestApp.texts(list);
    }

    private static String title(MainActivity main) {
        // String.valueOf turns a null title into "null", so the assertion fails with a readable
        // message rather than throwing.
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    /**
     * Leaves the dialog open, so a caller can check the toast and the Accept button before
     * pressing it.
     */
    private static void link(Dialog dialog, String email, String code) throws Exception {
        ((EditText) dialog.findViewById(R.id.txtDialogoAsociaAcreditacionEmail)).setText(email);
        ((EditText) dialog.findViewById(R.id.txtDialogoAsociaAcreditacionLocalizador)).setText(code);
        dialog.findViewById(R.id.btnDialogoAsociaAcreditacionAsociar).performClick();
        TestApp.idle();
    }

    @Test
    public void infoPagesShowTheRowsOfTheirGroupWithLinkedDescriptions() throws Exception {
        // Set before launch, because the loop below also opens the Comité page.
        Config.TIENE_COMITE = true;
        List<JSONObject> strings = server.getRows("AppString");
        strings.add(new JSONObject().put("Idioma", "es").put("Grupo", "contacto").put("Codigo", "web").put("Orden", 3)
                .put("Texto", "Web").put("Descripcion", "Escríbanos en <a href='https://pickpack.example/contacto'>el formulario</a>"));
        server.setRows("AppString", strings);
        MainActivity main = (MainActivity) TestApp.launch();

        View contact = TestApp.open(main, "Contacto").getView();
        LinearLayout rows = (LinearLayout) contact.findViewById(R.id.llFichaEvento);
        assertEquals("Contacto", title(main));
        // Children alternate label and value, so child 3 is the Prensa value and child 5 is the
        // Web description, rendered without its markup.
        assertEquals(Arrays.asList("Organización", "Feria PickPack\nTel. +34 910 000 000\ninfo@pickpack.example",
                "Prensa", "prensa@pickpack.example", "Web", "Escríbanos en el formulario"), TestApp.texts(rows));
        // Plain text gets its addresses linked; a description with its own anchor keeps it, clickable.
        assertEquals("mailto:prensa@pickpack.example", ((TextView) rows.getChildAt(3)).getUrls()[0].getURL());
        TextView anchored = (TextView) rows.getChildAt(5);
        assertEquals("https://pickpack.example/contacto", anchored.getUrls()[0].getURL());
        assertTrue(anchored.getMovementMethod() instanceof LinkMovementMethod);

        // Each entry is the drawer title followed by the expected label and value texts, in order.
        String[][] pages = {{"Horarios", "12 y 13 de febrero", "De 09:30 a 18:30", "14 de febrero", "De 09:30 a 18:30"},
                {"Cómo llegar", "Dirección", "Recinto Ferial, Pabellón 1, Madrid", "Metro", "Línea 8, estación Feria"},
                {"Comité", "Presidencia", "Elena Ortega, Asociación del Envase"}};
        for (String[] page : pages) {
            View shown = TestApp.open(main, page[0]).getView();
            assertEquals(page[0], title(main));
            assertEquals(Arrays.asList(page).subList(1, page.length), TestApp.texts(shown.findViewById(R.id.llFichaEvento)));
        }
    }

    @Test
    public void webPagesLoadTheirUrlUnderTheirTitleAndBackWalksTheirHistory() throws Exception {
        // The first App row holds every URL that the web pages below must load.
        JSONObject app = server.getRows("App").get(0);
        MainActivity main = (MainActivity) TestApp.launch();

        // The vote link on the home screen; Back returns home under its own title.
        main.findViewById(R.id.rlInicioLink1).performClick();
        TestApp.idle();
        WebFragment vote = (WebFragment) TestApp.shown(main);
        // rlInicioLink1 is expected to load URLVotacion under the title "Votaciones".
        assertEquals(app.getString("URLVotacion"), shadowOf(vote.webView).getLastLoadedUrl());
        assertEquals("Votaciones", title(main));
        main.onBackPressed();
        TestApp.idle();
        assertTrue(TestApp.shown(main) instanceof InicioFragment);
        assertEquals("Inicio", title(main));

        // Pairs a drawer title with the App column that holds its URL; Restauración comes last, so
        // page ends as the one whose history is pushed below.
        String[][] pages = {{"Nuestros partners", "URLPatrocinadores"}, {"Supporting Partners", "URLMenu3"},
                {"Media partners", "URLMenu4"}, {"Restauración", "URLMenu1"}};
        WebFragment page = null;
        for (String[] entry : pages) {
            page = (WebFragment) TestApp.open(main, entry[0]);
            assertEquals(app.getString(entry[1]), shadowOf(page.webView).getLastLoadedUrl());
            assertEquals(entry[0], title(main));
        }

        // The user follows a link in the page, then presses Back twice: the first goes back a page,
        // the second, with no page behind, is left to the activity. (Robolectric's WebView hands
        // key events to no one, so Back is given to the key listener the page has.)
        WebView web = page.webView;
        // Two entries give one page to go back to: URLMenu1 behind its /carta subpage.
        shadowOf(web).pushEntryToHistory(app.getString("URLMenu1"));
        shadowOf(web).pushEntryToHistory(app.getString("URLMenu1") + "/carta");
        // View has no public getter for its key listener, so it is read from the platform's
        // private fields mListenerInfo and mOnKeyListener.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // After one goBack there is no page behind, so the listener returns false and does not
        // call goBack a second time.
        assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void socialNetworksShowOneTabPerNetworkOnEachWithItsPage() throws Exception {
        MainActivity main = (MainActivity) TestApp.launch();
        SocialNetworksFragment social = (SocialNetworksFragment) TestApp.open(main, "Redes sociales");
        assertEquals("Redes sociales", title(main));
        PagerAdapter pages = social.pager.getAdapter();
        String[][] expected = {{"TWITTER", "https://twitter.com/example_fair"},
                {"LINKEDIN", "https://www.linkedin.com/company/example-fair"},
                {"INSTAGRAM", "https://www.instagram.com/example_fair/"}};
        // Exactly three networks, in the order twitter, linkedin, instagram.
        assertEquals(expected.length, pages.getCount());
        for (int i = 0; i < expected.length; i++) {
            social.pager.setCurrentItem(i);
            TestApp.idle();
            assertEquals(expected[i][0], pages.getPageTitle(i));
            // instantiateItem is used to reach the page fragment at position i once the pager has
            // moved there.
            WebFragment page = (WebFragment) pages.instantiateItem(social.pager, i);
            assertEquals(expected[i][1], shadowOf(page.webView).getLastLoadedUrl());
        }
        // Its pages go with it.
        TestApp.open(main, "Contacto");
        assertFalse(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof WebFragment));
    }

    @Test
    public void messagesListLaunchedOnesNewestFirstAndATapOpensTheExhibitor() throws Exception {
        // Adds a fourth notice for exhibitor 3, whose Texto marks it as not launched. The count
        // below shows it is not listed.
        server.putRow("Notificacion", new JSONObject().put("IdNotificacion", 4).put("IdExpositor", 3)
                .put("Texto", "Aún no lanzado").put("FechaLanzamiento", "/Date(4102444800000)/")
                .put("FechaModificacion", "/Date(1580551200000)/"));
        MainActivity main = (MainActivity) TestApp.launch();
        NotificationsFragment messages = (NotificationsFragment) TestApp.open(main, "Mensajes");
        assertEquals("Mensajes", title(main));
        ListView list = (ListView) messages.getView().findViewById(R.id.lvNotificaciones);
        List<String> texts = rows(list);
        // Each row yields three texts, so nine texts mean three rows; indices 0, 3 and 6 are
        // senders and 2, 5 and 8 are messages.
        assertEquals(9, texts.size());
        assertEquals(Arrays.asList("Pickpack", "Hoy a las 18:00, entrega de premios en el auditorio.",
                "Envases Levante S.L.", "Visita el stand A02 y descubre EcoTray.",
                "Pickpack", "Bienvenidos a PickPack 2020. Recoge tu acreditación en el punto de información."),
                Arrays.asList(texts.get(0), texts.get(2), texts.get(3), texts.get(5), texts.get(6), texts.get(8)));
        // The second row is the exhibitor's notice, and its logo URL ends in that exhibitor's id,
        // 2.
        ImageView logo = (ImageView) list.getChildAt(1).findViewById(R.id.rowNotiImgExpo);
        assertEquals(Config.WS_EXPOSITOR_LOGO + "2", logo.getTag());
        assertTrue(loaded(logo));

        // An organisation notice opens nothing; the exhibitor's opens its card.
        shadowOf(list).performItemClick(0);
        TestApp.idle();
        // Compared by identity: the same fragment is still shown, so nothing replaced it.
        assertTrue(TestApp.shown(main) == messages);
        shadowOf(list).performItemClick(1);
        TestApp.idle();
        assertTrue(TestApp.shown(main) instanceof ExpositorViewPagerFragment);
        assertTrue(TestApp.texts(TestApp.shown(main).getView()).containsAll(Arrays.asList("Envases Levante S.L.", "Stand A02")));
    }

    @Test
    public void documentsSearchDownloadAndOpenWhenComplete() throws Exception {
        Config.TIENE_DOCS = true;
        MainActivity main = (MainActivity) TestApp.launch();
        TestApp.open(main, "Documentos"); // an earlier visit, whose receiver goes with it
        TestApp.open(main, "Contacto");
        // Opened after leaving, so downloadId and the receiver belong to this instance.
        DocsFragment docs = (DocsFragment) TestApp.open(main, "Documentos");
        assertEquals("Documentos", title(main));
        assertEquals("Programa de conferencias", rows(docs.listView).get(0));
        assertEquals(6, rows(docs.listView).size());

        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.docs_action_search).getActionView();
        // Removing one document's URL lets the search below check that a row without a URL starts
        // no download and shows no toast.
        PickpackDbHelper.database.execSQL("update doc set Url=null where Titulo='Plano del recinto'");
        search.setQuery("recinto", false);
        assertEquals("Plano del recinto", rows(docs.listView).get(0));
        // Three of the six documents match "recinto", with the plan first.
        assertEquals(3, rows(docs.listView).size());
        shadowOf(docs.listView).performItemClick(0);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        search.setQuery("", false);
        // Clearing the query and closing the search view must bring all six rows back.
        search.setIconified(true);
        assertEquals(6, rows(docs.listView).size());

        // The first row again, Programa de conferencias, which downloads programa.pdf.
        shadowOf(docs.listView).performItemClick(0);
        TestApp.idle();
        assertEquals("Descargando…", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The fragment keeps the id that DownloadManager returned, and the test uses it to find
        // the request.
        DownloadManager.Request request = shadowOf(downloads).getRequest(docs.downloadId);
        assertEquals(server.getBaseUrl() + "/files/programa.pdf", shadowOf(request).getUri().toString());
        assertEquals("application/pdf", shadowOf(request).getMimeType());
        // The file goes to the Download directory under its own name.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/programa.pdf"));

        // Completion: the file opens in a viewer, or a toast says no app opens it.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast carries the same id, so the fragment's receiver treats it as its own
        // download.
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, docs.downloadId);
        main.sendBroadcast(complete);
        TestApp.idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(shadowOf(request).getDestination().getPath(), view.getData().getPath());
        // From now on, startActivity throws ActivityNotFoundException for any intent that no
        // activity resolves, which drives the no-app path on the next broadcast.
        shadowOf(main.getApplication()).checkActivities(true);
        main.sendBroadcast(complete);
        TestApp.idle();
        assertEquals("No hay ninguna aplicación para abrir el archivo", ShadowToast.getTextOfLatestToast());
        // Done after the user left and came back, it is still handled.
        TestApp.open(main, "Contacto");
        TestApp.open(main, "Documentos");
        // The expected toast text equals the previous one, so only a rise in the count proves that
        // the returning fragment handled the broadcast.
        int toasts = ShadowToast.shownToastCount();
        main.sendBroadcast(complete);
        TestApp.idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void badgeLinkedOnTheAccreditationScreenSyncsItsAppointmentsAndShowsNameCodeAndQr() throws Exception {
        Config.TIENE_ACREDITACION = true;
        MainActivity main = (MainActivity) TestApp.launch();
        AccreditationFragment badge = (AccreditationFragment) TestApp.open(main, "Acreditación");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View accept = dialog.findViewById(R.id.btnDialogoAsociaAcreditacionAceptar);

        // PKB1002 does not go with Ana's email, so linking fails and Accept stays disabled.
        link(dialog, "ana@pickpack.example", "PKB1002");
        assertEquals("No se ha podido asociar la acreditación", ShadowToast.getTextOfLatestToast());
        assertFalse(accept.isEnabled());
        // Both the trailing space and the lower-case code are accepted; the preferences below show
        // them stored trimmed and in upper case.
        link(dialog, "ana@pickpack.example ", "pka1001"); // the space a keyboard adds after a suggestion
        assertEquals("Acreditación asociada", ShadowToast.getTextOfLatestToast());
        // Linking syncs contact 1001's two appointments, from either side, before Accept is
        // pressed.
        assertEquals(2, TestApp.count("select count(*) from cita where IdContactoOrigen=1001 or IdContactoDestino=1001"));
        accept.performClick();
        TestApp.idle();

        SharedPreferences prefs = main.getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE);
        assertEquals("PKA1001", prefs.getString("RentadorCode", ""));
        assertEquals(1001, prefs.getInt("IdContacto", 0));
        assertEquals("ana@pickpack.example", prefs.getString("Email", ""));
        // The QR address is the server's files path plus the linked code.
        assertEquals(server.getBaseUrl() + "/files/qr-PKA1001.png", prefs.getString("QR", ""));
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("Ana Martín", "PKA1001"), TestApp.texts(badge.getView()));
        // The image's tag is the stored QR URL, which shows where the bitmap is loaded from.
        assertEquals(prefs.getString("QR", ""), badge.qrImage.getTag());
        assertTrue(loaded(badge.qrImage));
    }

    @Test
    public void badgeLinkedFromHomeRefreshesTheTileAndALaterLinkDropsTheFormerAppointments() throws Exception {
        Config.TIENE_ACREDITACION = true;
        Config.TIENE_LOGIN_VISITANTE = true;
        MainActivity main = (MainActivity) TestApp.launch();
        TextView tile = (TextView) main.findViewById(R.id.lblAsociaAcreditacionDatos);
        // Before any link, the tile shows the prompt and the show-badge button is hidden.
        assertEquals("Pulse para asociar su acreditación", tile.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.btnAsociaAcreditacionMostrarBadge).getVisibility());

        main.findViewById(R.id.rlAsociaAcreditacion).performClick();
        link(ShadowDialog.getLatestDialog(), "ana@pickpack.example", "PKA1001");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogoAsociaAcreditacionAceptar).performClick();
        assertEquals("Localizador: PKA1001\nNombre: Ana Martín", tile.getText().toString());
        // Ana's two appointments arrive on linking from home, as they do from the accreditation
        // screen.
        assertEquals(2, TestApp.count("select count(*) from cita"));

        // Carla has no appointments: Ana's go.
        main.findViewById(R.id.rlAsociaAcreditacion).performClick();
        link(ShadowDialog.getLatestDialog(), "carla@logirobot.example", "PKC1003");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogoAsociaAcreditacionAceptar).performClick();
        assertEquals("Localizador: PKC1003\nNombre: Carla Ruiz", tile.getText().toString());
        assertEquals(0, TestApp.count("select count(*) from cita"));

        // This button is tapped only after the link; it opens the badge screen with Carla's data.
        main.findViewById(R.id.btnAsociaAcreditacionMostrarBadge).performClick();
        TestApp.idle();
        AccreditationFragment badge = (AccreditationFragment) TestApp.shown(main);
        assertEquals(Arrays.asList("Carla Ruiz", "PKC1003"), TestApp.texts(badge.getView()));
        assertTrue(loaded(badge.qrImage));
    }

    @Test
    public void howToGetFromItsMenuOptionOpensTheVenueInAMapsApp() throws Exception {
        Config.TIENE_COMO_LLEGAR_MENU = true;
        MainActivity main = (MainActivity) TestApp.launch();
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        // The drawer position is taken to be the index of ComoLlegar in Config.opcionesMenu, so
        // the drawer must list the options in that order.
        for (int i = 0; i < Config.opcionesMenu.size(); i++)
            if (Config.opcionesMenu.get(i).key.equals("ComoLlegar"))
                shadowOf(drawer).performItemClick(i);
        TestApp.idle();
        // The screen that opens is expected to start a maps intent with the venue's geo string and
        // then finish.
        Activity howToGet = TestApp.follow(main);
        assertTrue(howToGet instanceof HowToGetActivity);
        Intent map = shadowOf(howToGet).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals(main.getString(R.string.geoPosRecinto), map.getDataString());
        assertTrue(howToGet.isFinishing());
    }
}

/*
 * Drives the app under Robolectric from launch through the conference schedule, search, conference
 * card and speaker screens, and checks visible texts, menus, dialogs and what reaches the test
 * server. setUp starts the server before each test, so a test can reshape its rows with event() or
 * set Config flags before TestApp.launch() loads the data. Tests then act through MainActivity
 * with the private helpers. Each helper that acts follows the action with TestApp.idle(), so
 * fragment transactions and queued work finish before anything is asserted. The read helpers walk
 * the view tree for the toolbar and build list row views straight from their adapters.
 */
package es.rentador.pickpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import es.rentador.pickpack.server.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Conference schedule, search, conference card and speakers, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ConferencesTest {

    /**
     * One minute in milliseconds, used to place event times around now; for example, 10 * MIN is
     * 600000 ms.
     */
    private static final long MIN = 60 * 1000L;
    /**
     * Set in setUp for every test. event() and the row edits write its tables, and tests read its
     * recorded ratings and comments.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before each test body, so rows a test adds before launch are already on the server
        // when the app first loads.
        server = TestApp.start();
    }

    /** The action bar's menu as the user sees it. */
    private static Menu menu(MainActivity main) {
        // Found through the decor view rather than by id, so it gets whichever Toolbar the
        // activity installed. If toolbar returns null, the getMenu call throws.
        return toolbar(main.getWindow().getDecorView()).getMenu();
    }

    /**
     * Depth-first search that returns the first Toolbar in child order, or null when the subtree
     * has none.
     */
    private static Toolbar toolbar(View v) {
        if (v instanceof Toolbar)
            return (Toolbar) v;
        // The instanceof test in the loop condition ends the loop at once for leaf views, so a
        // non-ViewGroup is never cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Toolbar t = toolbar(((ViewGroup) v).getChildAt(i));
            // Returns from the first branch that holds a Toolbar, so later siblings are not
            // searched.
            if (t != null)
                return t;
        }
        return null;
    }

    private static void tapMenu(MainActivity main, int id) throws Exception {
        // Fires the item as a tap with flags 0. The idle after it lets the screen, dialog or toast
        // the item triggers settle before assertions.
        menu(main).performIdentifierAction(id, 0);
        TestApp.idle();
    }

    private static String title(MainActivity main) {
        // String.valueOf turns a null title into "null" instead of throwing, so the assertion
        // reports the mismatch.
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    private static List<String> tabs(ConferencesFragment schedule) {
        List<String> out = new ArrayList<>();
        // Reads titles from the adapter, not from a tab strip, so the result follows the current
        // grouping (day, room or in progress) even for pages not yet built.
        for (int i = 0; i < schedule.pager.getAdapter().getCount(); i++)
            out.add(schedule.pager.getAdapter().getPageTitle(i).toString());
        return out;
    }

    /** The list of the page on show in the pager. */
    private static ListView page(ConferencesFragment schedule, int tab) throws Exception {
        // Selecting the tab and idling lets the pager create that page's fragment before it is
        // looked up.
        schedule.pager.setCurrentItem(tab);
        TestApp.idle();
        // The pager's adapter leaves only its current page menu-visible, so this flag picks out
        // the page on show among the retained children.
        for (Fragment f : schedule.getChildFragmentManager().getFragments())
            if (f.isMenuVisible())
                return ((ConferenceListFragment) f).listView;
        // Reached when no child is menu-visible, for example when the pager has no pages.
        throw new AssertionError("no page on show");
    }

    /** Each row's visible texts, joined by "|". */
    private static List<String> rows(ListView list) {
        // Each row view is built from getView with no view to reuse, so rows off screen are
        // included. A two-line text such as "10:00\n11:00" comes out as "10:00 11:00", which is
        // why the expectations use spaces.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(String.join("|", TestApp.texts(list.getAdapter().getView(i, null, list))).replace('\n', ' '));
        return out;
    }

    private static List<String> names(ListView list, int nameId) {
        // Reads one TextView per row, so the result ignores the row's other fields and their
        // order.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(nameId)).getText().toString());
        return out;
    }

    private static Fragment tapRow(MainActivity main, ListView list, int position) throws Exception {
        // Robolectric calls the list's item-click listener for that position. The fragment
        // returned is the one on show once the transaction has settled.
        shadowOf(list).performItemClick(position);
        TestApp.idle();
        return TestApp.shown(main);
    }

    private static String date(long ms) {
        // Builds the "/Date(ms)/" form used for dates in the server rows; for example,
        // date(600000) gives "/Date(600000)/".
        return "/Date(" + ms + ")/";
    }

    /** A copy of a server event under a new id, with the given fields changed. */
    private JSONObject event(int from, int id, Object... fields) throws Exception {
        // The source must be an existing IdEvent. If none matches, e stays null and the first put
        // below throws.
        JSONObject e = null;
        for (JSONObject r : server.getRows("Evento"))
            if (r.getInt("IdEvent") == from)
                e = new JSONObject(r.toString()).put("IdEvent", id);
        // Fields alternate name and value; ("Nombre", "X", "FechaFin", date(t)) sets two fields.
        // An odd count throws on the missing value.
        for (int i = 0; i < fields.length; i += 2)
            e.put((String) fields[i], fields[i + 1]);
        // Stored on the server, so the app sees it on its next load: at launch, or on the pause
        // and resume sync in the first test.
        server.putRow("Evento", e);
        return e;
    }

    private static TextView text(Fragment f, int id) {
        // Needs the fragment's view to exist and the id to name a TextView; otherwise this throws.
        return (TextView) f.getView().findViewById(id);
    }

    @Test
    public void scheduleHasDayTabsARoomToggleAndTheSubCongressFilters() throws Exception {
        MainActivity main = (MainActivity) TestApp.launch();
        ConferencesFragment schedule = (ConferencesFragment) TestApp.open(main, "Congreso");
        assertEquals("Congreso", title(main));
        // The default grouping is by day: one tab per day, titled with the day and an upper-cased
        // month.
        assertEquals(Arrays.asList("12 FEB", "13 FEB", "14 FEB"), tabs(schedule));
        // A row shows the time range, name, company when there is one, and room. The second row
        // has no company, so it joins three fields.
        assertEquals(Arrays.asList("10:00 11:00|El envase en la era 4.0|Envases Levante S.L.|Auditorio",
                "12:00 13:00|Automatización del almacén|Sala B"), rows(page(schedule, 0)));
        assertEquals(Arrays.asList("10:30 11:30|Robótica móvil|Sala B", "12:00 12:45|Demo: gemelo digital|Theatre"),
                rows(page(schedule, 2)));

        // After the first tap the tabs list rooms, upper-cased, and the toggle's title reads "Por
        // sala".
        tapMenu(main, R.id.conferencias_vp_tipo);
        assertEquals("Por sala", menu(main).findItem(R.id.conferencias_vp_tipo).getTitle());
        assertEquals(Arrays.asList("AUDITORIO", "SALA B", "THEATRE"), tabs(schedule));
        assertEquals(Arrays.asList("El envase en la era 4.0", "Envases sostenibles"),
                names(page(schedule, 0), R.id.lblConferenciaNombre));
        // A conference card and back, then leaving the app and coming back (which refreshes the
        // screen): the grouping and its label stay.
        tapRow(main, page(schedule, 0), 0);
        // Back pops the card before the pause and resume.
        main.onBackPressed();
        Instrumentation app = InstrumentationRegistry.getInstrumentation();
        app.callActivityOnPause(main);
        app.callActivityOnResume(main);
        TestApp.idle();
        // The grouping and the toggle label both survive the refresh. The second tap switches back
        // to days.
        assertEquals("Por sala", menu(main).findItem(R.id.conferencias_vp_tipo).getTitle());
        assertEquals(Arrays.asList("AUDITORIO", "SALA B", "THEATRE"), tabs(schedule));
        tapMenu(main, R.id.conferencias_vp_tipo);
        assertEquals("Por día", menu(main).findItem(R.id.conferencias_vp_tipo).getTitle());
        assertEquals(Arrays.asList("12 FEB", "13 FEB", "14 FEB"), tabs(schedule));

        // Opening a sub-congress limits the schedule to its events, so the room tabs list only the
        // rooms those events use.
        schedule = (ConferencesFragment) TestApp.open(main, "European Intralogistics Summit");
        assertEquals(Arrays.asList("Automatización del almacén"), names(page(schedule, 0), R.id.lblConferenciaNombre));
        assertEquals(Arrays.asList("Robótica móvil"), names(page(schedule, 2), R.id.lblConferenciaNombre));
        tapMenu(main, R.id.conferencias_vp_tipo);
        assertEquals(Arrays.asList("SALA B"), tabs(schedule));

        // A room named with an apostrophe, after a sync.
        event(201, 920, "Ubicacion", "Sala d'Or", "Modificado", date(System.currentTimeMillis()));
        // The pause and resume sync picks up the new row, whose Modificado stamp is now.
        app.callActivityOnPause(main);
        app.callActivityOnResume(main);
        TestApp.idle();
        // The new room gets its own upper-cased tab, including the apostrophe, after "SALA B", and
        // its page holds only the copied event.
        assertEquals(Arrays.asList("SALA B", "SALA D'OR"), tabs(schedule));
        assertEquals(1, page(schedule, 1).getAdapter().getCount());
    }

    @Test
    public void searchOnAStandaloneListFiltersItsRows() throws Exception {
        // Set before launch so that the home screen offers the now panel tapped below.
        Config.TIENE_AHORA_INICIO = true;
        // Now is shifted by GMT_OFFSET so that event times compare against the same clock the app
        // uses.
        long now = System.currentTimeMillis() + Config.GMT_OFFSET;
        int id = 900;
        // All three copies started 10 minutes ago and end in 50, so each one is running now.
        for (int from : new int[]{101, 201, 102})
            event(from, id++, "FechaInicio", date(now - 10 * MIN), "FechaFin", date(now + 50 * MIN));
        MainActivity main = (MainActivity) TestApp.launch();
        Fragment home = TestApp.shown(main);
        // The now panel opens a standalone list rather than the paged schedule.
        home.getView().findViewById(R.id.rlInicioAhora).performClick();
        TestApp.idle();
        ConferenceListFragment list = (ConferenceListFragment) TestApp.shown(main);
        assertEquals("Congreso", title(main));
        assertEquals(3, list.listView.getAdapter().getCount());

        SearchView search = (SearchView) menu(main).findItem(R.id.conferencias_action_search).getActionView();
        // The view is expanded before the query, as a user would, so the query reaches the list's
        // filter.
        search.setIconified(false);
        search.setQuery("almac", false);
        assertEquals(Arrays.asList("Automatización del almacén"), names(list.listView, R.id.lblConferenciaNombre));
        Spanned name = (Spanned) ((TextView) list.listView.getAdapter().getView(0, null, list.listView)
                .findViewById(R.id.lblConferenciaNombre)).getText();
        // The matched part of the name carries a ForegroundColorSpan that covers exactly the query
        // text, here "almac".
        ForegroundColorSpan blue = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        assertEquals("almac", name.subSequence(name.getSpanStart(blue), name.getSpanEnd(blue)).toString());
        // Clearing and collapsing the search brings back all three rows.
        search.setQuery("", false);
        search.setIconified(true);
        assertEquals(3, list.listView.getAdapter().getCount());

        main.onBackPressed();
        TestApp.idle();
        // Back on the home screen, the search item is gone and the home refresh item shows, so the
        // list's menu items were removed.
        assertNull(menu(main).findItem(R.id.conferencias_action_search));
        assertTrue(menu(main).findItem(R.id.inicio_actualiza).isVisible());
    }

    @Test
    public void conferenceCardRatesCommentsVotesAndShowsTheRoom() throws Exception {
        // Enables the plan menu item used near the end of the test.
        Config.TIENE_BOTON_PLANO_CONFERENCIAS = true;
        MainActivity main = (MainActivity) TestApp.launch();
        ConferencesFragment schedule = (ConferencesFragment) TestApp.open(main, "Congreso");
        Fragment card = tapRow(main, page(schedule, 0), 0);
        // The card's title differs from the schedule's "Congreso".
        assertEquals("Conferencias", title(main));
        List<String> shown = TestApp.texts(card.getView());
        for (String s : new String[]{"El envase en la era 4.0", "12 Feb", "10:00\n11:00", "Auditorio", "Envases Levante S.L."})
            assertTrue(s, shown.contains(s));
        // trim ignores whitespace around the description text.
        assertEquals("El envase en la era 4.0.", text(card, R.id.lblFichaConferenciaDescripcion).getText().toString().trim());
        // The card's first child fragment is its speakers list. Its rows carry each speaker's role
        // in the event, which the Ponentes screen rows lack.
        ListView its = ((PonentesFragment) card.getChildFragmentManager().getFragments().get(0)).listView;
        assertEquals(Arrays.asList("Laura Gómez Ruiz|Ponente|Directora técnica|Instituto del Envase|Experta en envase sostenible.",
                "Marc Puig|Moderador|CEO|WareTech|Fundador de WareTech."), rows(its));

        // The explanation, not to be shown again.
        Dialog explanation = ShadowDialog.getLatestDialog();
        // The explanation dialog shows when the card first opens.
        assertTrue(explanation.isShowing());
        ((CheckBox) explanation.findViewById(R.id.chkExplicaConferenciasNoMostrar)).setChecked(true);
        explanation.findViewById(R.id.btnDialogoExplicaConferenciasAceptar).performClick();
        assertFalse(explanation.isShowing());

        // Rating inside its window.
        ((RatingBar) card.getView().findViewById(R.id.rtbConferencia)).setRating(4);
        card.getView().findViewById(R.id.btnEnviaValoracionConferencia).performClick();
        TestApp.idle();
        // The server got the event id and value as strings, and the device id from the "GCM"
        // preferences ("" if none is stored).
        assertEquals("Envío correcto", ShadowToast.getTextOfLatestToast());
        JSONObject rating = server.ratings.get(0);
        assertEquals("101", rating.getString("idRegistro"));
        assertEquals("4", rating.getString("valor"));
        assertEquals(main.getSharedPreferences("GCM", Context.MODE_PRIVATE).getString("registration_id", ""), rating.getString("deviceid"));

        // A comment needs 10 characters.
        tapMenu(main, R.id.FichaConferenciaComentario);
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.txtEnviaComentario)).setText("  corto   ");
        comment.findViewById(R.id.btnEnviaComentarioAceptar).performClick();
        TestApp.idle();
        assertEquals("Introduzca al menos 10 caracteres", ShadowToast.getTextOfLatestToast());
        // A rejected comment sends nothing to the server.
        assertTrue(server.comments.isEmpty());
        ((EditText) comment.findViewById(R.id.txtEnviaComentario)).setText("Muy útil & clara");
        comment.findViewById(R.id.btnEnviaComentarioAceptar).performClick();
        TestApp.idle();
        assertEquals("Comentario enviado", ShadowToast.getTextOfLatestToast());
        assertEquals("Muy útil & clara", server.comments.get(0).getString("texto"));
        assertEquals("101", server.comments.get(0).getString("idRegistro"));
        // The dialog closes only after a successful send.
        assertFalse(comment.isShowing());

        // The vote page, then the room on the plan.
        tapMenu(main, R.id.FichaConferenciaVotacion);
        WebFragment vote = (WebFragment) TestApp.shown(main);
        // The vote item opens a WebFragment on the configured vote address.
        assertEquals("https://pickpack.example/votacion", shadowOf(vote.webView).getLastLoadedUrl());
        main.onBackPressed();
        TestApp.idle();
        tapMenu(main, R.id.FichaConferenciaPlano);
        PlanoFragment plan = (PlanoFragment) TestApp.shown(main);
        // The plan opens with the event's room selected by name.
        assertEquals("Auditorio", plan.planoView.selectedName);
        main.onBackPressed();
        TestApp.idle();
        assertEquals(card, TestApp.shown(main));

        // Back on the schedule the drawer opens again; the card reopens with the saved rating and
        // without the explanation.
        main.onBackPressed();
        TestApp.idle();
        // Back from the card to the schedule must leave the start drawer unlocked.
        assertEquals(schedule, TestApp.shown(main));
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        // An unchanged count of shown dialogs after the reopen shows that the explanation was not
        // shown again.
        int dialogs = ShadowDialog.getShownDialogs().size();
        card = tapRow(main, page(schedule, 0), 0);
        // The reopened card shows the rating sent earlier.
        assertEquals(4f, ((RatingBar) card.getView().findViewById(R.id.rtbConferencia)).getRating(), 0f);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // A rotation rebuilds the card from its arguments.
        main = (MainActivity) TestApp.recreate(main);
        assertEquals("El envase en la era 4.0", text(TestApp.shown(main), R.id.lblFichaConferenciaNombre).getText().toString());
    }

    @Test
    public void speakersListSearchAndCardWithLinksAndConferences() throws Exception {
        MainActivity main = (MainActivity) TestApp.launch();
        PonentesFragment speakers = (PonentesFragment) TestApp.open(main, "Ponentes");
        assertEquals("Ponentes", title(main));
        // Rows on this screen have the name, position, company and bio, with no role field.
        assertEquals(Arrays.asList("Laura Gómez Ruiz|Directora técnica|Instituto del Envase|Experta en envase sostenible.",
                "Marc Puig|CEO|WareTech|Fundador de WareTech.", "Anna Schmidt|Analyst|Intralogistik Forum|Analista de robótica."),
                rows(speakers.listView));
        ImageView laura = (ImageView) speakers.listView.getAdapter().getView(0, null, speakers.listView).findViewById(R.id.imgPonenteFoto);
        ImageView marc = (ImageView) speakers.listView.getAdapter().getView(1, null, speakers.listView).findViewById(R.id.imgPonenteFoto);
        // Idling lets the photo loads finish before the drawables are checked.
        TestApp.idle();
        // The speaker without a photo gets the no-image icon, and the other gets a different
        // drawable.
        assertEquals(Config.ID_ICONO_NO_IMAGE, shadowOf(marc.getDrawable()).getCreatedFromResId());
        assertNotEquals(Config.ID_ICONO_NO_IMAGE, shadowOf(laura.getDrawable()).getCreatedFromResId());

        SearchView search = (SearchView) menu(main).findItem(R.id.ponentes_action_search).getActionView();
        search.setIconified(false);
        // The lower-case "forum" matches the capitalised company name, so the filter ignores case
        // and also searches the company field.
        search.setQuery("forum", false);
        assertEquals(Arrays.asList("Anna Schmidt"), names(speakers.listView, R.id.lblPonenteNombre));
        search.setQuery("", false);
        search.setIconified(true);
        assertEquals(3, speakers.listView.getAdapter().getCount());

        Fragment card = tapRow(main, speakers.listView, 0);
        assertEquals("Ponentes", title(main));
        // The speaker card adds no menu items.
        assertEquals(0, menu(main).size());
        List<String> shown = TestApp.texts(card.getView());
        for (String s : new String[]{"Laura Gómez Ruiz", "Directora técnica", "Instituto del Envase", "Valencia",
                "Experta en envase sostenible."})
            assertTrue(s, shown.contains(s));
        // Each link view holds a URLSpan, and clicking it must start an ACTION_VIEW intent with
        // that address.
        Object[][] links = {{R.id.lblFichaPonenteWeb, "https://laura.example"},
                {R.id.lblFichaPonenteTwitter, "https://twitter.com/lauragomez"},
                {R.id.lblFichaPonenteLinkedin, "https://es.linkedin.com/in/lauragomez"}};
        for (Object[] link : links) {
            TextView view = text(card, (Integer) link[0]);
            // getUrls()[0] throws if the view has no link.
            view.getUrls()[0].onClick(view);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link[1], intent.getDataString());
        }

        // Her conferences (not the one where she is only a guest); a tap opens its card.
        ConferenceListFragment hers = (ConferenceListFragment) card.getChildFragmentManager().getFragments().get(0);
        assertEquals(Arrays.asList("El envase en la era 4.0", "Envases sostenibles"),
                names(hers.listView, R.id.lblConferenciaNombre));
        // Tapping the second row opens that conference's card on top of the speaker card, and back
        // returns to the speaker card.
        Fragment conference = tapRow(main, hers.listView, 1);
        assertEquals("Envases sostenibles", text(conference, R.id.lblFichaConferenciaNombre).getText().toString());
        main.onBackPressed();
        TestApp.idle();
        assertEquals(card, TestApp.shown(main));
        // Recreation rebuilds the speaker card from its arguments.
        main = (MainActivity) TestApp.recreate(main);
        assertEquals("Laura Gómez Ruiz", text(TestApp.shown(main), R.id.lblFichaPonenteNombre).getText().toString());
    }

    // the card of a speaker with no conferences shows no nested list to unlock the drawer.
    @Test
    public void backFromTheCardOfASpeakerWithoutConferencesOpensTheDrawerAgain() throws Exception {
        // Drops every EventosContacto row for contact 13 before launch. Per the test's name, the
        // speaker on the third row then has no conferences.
        List<JSONObject> others = new ArrayList<>();
        for (JSONObject row : server.getRows("EventosContacto"))
            if (row.getInt("IdContacto") != 13) others.add(row);
        server.setRows("EventosContacto", others);
        MainActivity main = (MainActivity) TestApp.launch();
        PonentesFragment speakers = (PonentesFragment) TestApp.open(main, "Ponentes");
        tapRow(main, speakers.listView, 2);
        main.onBackPressed();
        TestApp.idle();
        assertEquals(speakers, TestApp.shown(main));
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    // The in-progress tab: events starting or ending within 30 minutes of now (in the event's zone).
    @Test
    public void inProgressTabShowsEventsStartingOrEndingWithinHalfAnHour() throws Exception {
        // Worked cases: a start 25 minutes ahead or an end 25 minutes ago counts as in progress,
        // while 35 minutes either way does not.
        long now = System.currentTimeMillis() + Config.GMT_OFFSET;
        event(101, 901, "Nombre", "Empieza pronto", "FechaInicio", date(now + 25 * MIN), "FechaFin", date(now + 85 * MIN));
        event(101, 902, "Nombre", "Acaba de terminar", "FechaInicio", date(now - 85 * MIN), "FechaFin", date(now - 25 * MIN));
        event(101, 903, "Nombre", "Empieza tarde", "FechaInicio", date(now + 35 * MIN), "FechaFin", date(now + 95 * MIN));
        event(101, 904, "Nombre", "Terminó antes", "FechaInicio", date(now - 95 * MIN), "FechaFin", date(now - 35 * MIN));
        // The deleted event runs right now but must still be left out.
        event(101, 905, "Nombre", "Eliminada", "Eliminado", true, "FechaInicio", date(now), "FechaFin", date(now + 60 * MIN));
        MainActivity main = (MainActivity) TestApp.launch();
        ConferencesFragment schedule = (ConferencesFragment) TestApp.open(main, "Congreso");

        // Ticking the box replaces the tabs with a single "EN CURSO" page. Ticking it again brings
        // back the three day tabs.
        schedule.currentOnlyBox.performClick();
        TestApp.idle();
        assertEquals(Arrays.asList("EN CURSO"), tabs(schedule));
        // The in-progress page lists by start time, so the event that just ended comes first.
        assertEquals(Arrays.asList("Acaba de terminar", "Empieza pronto"), names(page(schedule, 0), R.id.lblConferenciaNombre));
        schedule.currentOnlyBox.performClick();
        TestApp.idle();
        assertEquals(3, tabs(schedule).size());
    }

    // Rating: before its window the opening time, inside it the bar and button, after it the
    // average to one decimal; comments only inside their own window.
    @Test
    public void ratingAndCommentWindowsFollowTheEventsTime() throws Exception {
        long now = System.currentTimeMillis() + Config.GMT_OFFSET;
        long opens = 2051222400000L; // 1 Jan 2035 00:00
        // The same id is used for source and copy, so event 102 gets a rating opening time in the
        // future.
        event(102, 102, "ValoracionInicio", date(opens));
        // Event 201 gets an average of 3.46 and a comment window that closed a minute ago.
        event(201, 201, "ValoracionMedia", 3.46, "ComentariosFin", date(now - MIN));
        MainActivity main = (MainActivity) TestApp.launch();
        ConferencesFragment schedule = (ConferencesFragment) TestApp.open(main, "Congreso");

        Fragment card = tapRow(main, page(schedule, 1), 0);
        View button = card.getView().findViewById(R.id.btnEnviaValoracionConferencia);
        // Before the window opens, the label shows the opening time, the send button is gone and
        // the bar is read-only.
        assertEquals("Valoración disponible desde el 01 Jan 00:00", text(card, R.id.lblValoraConferencia).getText().toString());
        assertEquals(View.GONE, button.getVisibility());
        assertTrue(((RatingBar) card.getView().findViewById(R.id.rtbConferencia)).isIndicator());
        main.onBackPressed();
        TestApp.idle();

        card = tapRow(main, page(schedule, 0), 1);
        RatingBar bar = (RatingBar) card.getView().findViewById(R.id.rtbConferencia);
        assertEquals("Valoración media", text(card, R.id.lblValoraConferencia).getText().toString());
        // The 3.46 average shows as 3.5, that is, rounded to one decimal.
        assertEquals(3.5f, bar.getRating(), 0.001f);
        assertTrue(bar.isIndicator());
        assertEquals(View.GONE, card.getView().findViewById(R.id.btnEnviaValoracionConferencia).getVisibility());
        tapMenu(main, R.id.FichaConferenciaComentario);
        // Comments outside their window are refused with a toast, and no dialog opens.
        assertEquals("Los comentarios no están disponibles a esta hora", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        TestApp.idle();

        card = tapRow(main, page(schedule, 0), 0);
        // This event is inside its rating window, so the bar can be edited and the button shows.
        assertEquals(View.VISIBLE, card.getView().findViewById(R.id.btnEnviaValoracionConferencia).getVisibility());
        assertFalse(((RatingBar) card.getView().findViewById(R.id.rtbConferencia)).isIndicator());
        main.onBackPressed();
        TestApp.idle();

        card = tapRow(main, page(schedule, 1), 1);
        assertEquals("Taller: picking por voz", text(card, R.id.lblFichaConferenciaNombre).getText().toString());
        // This workshop hides the whole rating block.
        assertEquals(View.GONE, card.getView().findViewById(R.id.llValoracion).getVisibility());
    }

    // Day tabs: one per day from the event's first to its last day; a tab holds the events that
    // start on that day, up to its last minute.
    @Test
    public void dayTabsHoldTheEventsOfTheirOwnDay() throws Exception {
        long day13 = 1581552000000L; // 13 Feb 2020 00:00
        // Starts and ends before midnight, so it sorts last in the first day's tab.
        event(101, 911, "Nombre", "Cierre del día", "FechaInicio", date(day13 - 30 * MIN), "FechaFin", date(day13 - MIN));
        // Starts 30 minutes after midnight, so it comes first on the next day, ahead of that day's
        // later events.
        event(101, 912, "Nombre", "Madrugada", "FechaInicio", date(day13 + 30 * MIN), "FechaFin", date(day13 + 60 * MIN));
        MainActivity main = (MainActivity) TestApp.launch();
        ConferencesFragment schedule = (ConferencesFragment) TestApp.open(main, "Congreso");
        assertEquals(Arrays.asList("El envase en la era 4.0", "Automatización del almacén", "Cierre del día"),
                names(page(schedule, 0), R.id.lblConferenciaNombre));
        assertEquals(Arrays.asList("Madrugada", "Envases sostenibles", "Taller: picking por voz"),
                names(page(schedule, 1), R.id.lblConferenciaNombre));

        // An earlier configured end drops the later day tab. The deprecated Date constructor
        // counts years from 1900 and months from 0.
        Config.FECHA_EVENTO_FIN = new java.util.Date(120, 1, 13, 18, 30, 0);
        // Going to another screen and back rebuilds the schedule with the new end.
        TestApp.open(main, "Ponentes");
        schedule = (ConferencesFragment) TestApp.open(main, "Congreso");
        assertEquals(Arrays.asList("12 FEB", "13 FEB"), tabs(schedule));
    }
}

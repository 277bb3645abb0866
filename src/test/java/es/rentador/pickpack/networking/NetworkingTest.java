/*
 * Drives the app under Robolectric against the StandInServer that TestApp.start returns, covering
 * networking login, the participant list, conversations, profile editing and the news screen
 * through real views, clicks and menu actions. setUp turns on the networking, profile and news
 * flags in the static Config before any screen is launched, and each test adds its own flags on
 * top. Helpers read the app's SQLite database through PickpackDbHelper.database, change the
 * server's live rows through profile, log in by opening a locked drawer entry, and find action-bar
 * items by walking the decor view. Most actions are followed by TestApp.idle before the results
 * are read.
 */
package es.rentador.pickpack.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import es.rentador.pickpack.Config;
import es.rentador.pickpack.MainActivity;
import es.rentador.pickpack.R;
import es.rentador.pickpack.TestApp;
import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.server.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Networking: login, participants, conversations, profile and news, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class NetworkingTest {

    /**
     * Set fresh in setUp; tests change its rows (profiles, participants, messages) to arrange a
     * case, and read its rows and its uploads map to check what reached it.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        // These are static fields that the app reads. They are set here, before TestApp.launch, so
        // screens built later in the test see them.
        Config.TIENE_NETWORKING = true;
        Config.TIENE_PERFIL = true;
        Config.TIENE_NOVEDADES = true;
    }

    /**
     * Runs raw SQL and returns the first column of every row as strings, in cursor order. An empty
     * result gives an empty list. Callers add "order by 1" wherever order matters, and a count(*)
     * comes back as text, for example "1".
     */
    private static List<String> column(String sql) {
        List<String> out = new ArrayList<>();
        try (Cursor c = PickpackDbHelper.database.rawQuery(sql, null)) {
            while (c.moveToNext())
                out.add(c.getString(0));
        }
        return out;
    }

    /** The stand-in's profile row (live: changes reach the server). */
    private JSONObject profile(String email) throws Exception {
        // Returns the row object held in the server's own list, not a copy made here, so a put on
        // it changes what the server answers from then on.
        for (JSONObject p : server.getRows("profiles"))
            if (p.getString("Email").equals(email))
                return p;
        // No profile with that email fails the test, with the email as the message.
        throw new AssertionError(email);
    }

    /**
     * Always ticks remember-password. The login test that needs it unticked does the click itself.
     */
    private static void type(LoginActivity login, String email, String password) throws Exception {
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.login_recordar_password)).setChecked(true);
        login.findViewById(R.id.login_button).performClick();
        // Idling lets the login request and its callbacks finish before callers check field
        // errors, isFinishing or the database.
        TestApp.idle();
    }

    /** Logs in as a drawer entry that needs networking asks to, and returns the main screen it opens. */
    private static MainActivity logIn(String email, String password) throws Exception {
        // A drawer entry that needs networking sends a logged-out user to LoginActivity, so each
        // follow call picks up the activity the previous screen started.
        MainActivity main = (MainActivity) TestApp.launch();
        TestApp.open(main, "Participantes");
        LoginActivity login = (LoginActivity) TestApp.follow(main);
        type(login, email, password);
        return (MainActivity) TestApp.follow(login);
    }

    /** The action bar's menu, overflow included, as the user reaches it. */
    private static Menu actionMenu(View view) {
        // Depth-first search for the first ActionMenuView under the view. It returns null when
        // none is found.
        if (view instanceof ActionMenuView)
            return ((ActionMenuView) view).getMenu();
        // The instanceof check runs on every pass, so a leaf view skips the loop and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Menu menu = actionMenu(((ViewGroup) view).getChildAt(i));
            if (menu != null)
                return menu;
        }
        return null;
    }

    private static void tap(MainActivity main, int itemId) throws Exception {
        // performIdentifierAction with flag 0 runs the item as if the user had picked it,
        // including items kept in the overflow.
        actionMenu(main.getWindow().getDecorView()).performIdentifierAction(itemId, 0);
        TestApp.idle();
    }

    /** The list laid out on a tall screen, so that every row is a child view. */
    private static ListView laidOut(View root, int listId) {
        // A ListView only creates child views for rows that fit. Exact specs of 480 by 4000 force
        // that size whatever the parent is, and the layout call then creates the children that
        // getChildAt and performItemClick need.
        ListView list = (ListView) root.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The text each row shows in the given view. */
    private static List<String> rows(ListView list, int textId) {
        // Each row is built fresh from the adapter with no view to reuse, so the result follows
        // the adapter's current, possibly filtered, data rather than the laid-out children.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        return out;
    }

    /** A choice in the action bar's list (areas of interest). */
    private static void choose(MainActivity main, int position) {
        // Changing the selection alone does not settle the list. idleFor advances the main
        // looper's clock by 100 ms, so tasks posted within that span run before the caller reads
        // rows.
        main.getSupportActionBar().setSelectedNavigationItem(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static List<String> sorted(List<String> list) {
        // Works on a copy, so the caller's list keeps its order. It is used where the screen does
        // not fix the row order.
        List<String> out = new ArrayList<>(list);
        Collections.sort(out);
        return out;
    }

    private static boolean hasImage(ImageView view) throws Exception {
        // Images arrive after later idle rounds, so this polls up to 50 times. If the drawable is
        // still not a bitmap after 50 rounds, the method returns false.
        for (int i = 0; i < 50 && !(view.getDrawable() instanceof BitmapDrawable); i++)
            TestApp.idle();
        // A bitmap alone is not enough: the view must also be VISIBLE.
        return view.getVisibility() == View.VISIBLE && view.getDrawable() instanceof BitmapDrawable;
    }

    private static Intent opened(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        // Robolectric records started intents, and this takes the next one; it is null if the
        // click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void networkingLoginChecksTheFieldsAndThePasswordThenUnlocksAndSyncs() throws Exception {
        MainActivity start = (MainActivity) TestApp.launch();
        ListView drawer = (ListView) start.findViewById(R.id.navigation_drawer);
        // Builds every drawer row so that its views exist; after this the next check expects five
        // entries in Config.NETWORKING_LOCKS.
        for (int i = 0; i < drawer.getCount(); i++)
            drawer.getAdapter().getView(i, null, drawer);
        assertEquals(5, Config.NETWORKING_LOCKS.size());
        assertEquals(View.VISIBLE, Config.NETWORKING_LOCKS.get(0).getVisibility());
        TestApp.open(start, "Participantes");
        LoginActivity login = (LoginActivity) TestApp.follow(start);
        // The forgot-password label must open the configured web address with ACTION_VIEW.
        Intent forgot = opened(login, R.id.lblLoginOlvidoPassword);
        assertEquals(Intent.ACTION_VIEW, forgot.getAction());
        assertEquals(Config.URL_OLVIDO_PASSWORD, forgot.getDataString());

        EditText email = (EditText) login.findViewById(R.id.login_email);
        EditText password = (EditText) login.findViewById(R.id.login_password);
        // Submits through the editor action with an empty email and a three-letter password, and
        // expects both field errors at once.
        password.setText("abc");
        password.onEditorAction(R.id.login);
        assertEquals(login.getString(R.string.error_field_required), String.valueOf(email.getError()));
        assertEquals(login.getString(R.string.error_invalid_password), String.valueOf(password.getError()));
        // An address without "@" must be rejected on the device with the invalid-email error.
        type(login, "ana.pickpack.example", "ana2020");
        assertEquals(login.getString(R.string.error_invalid_email), String.valueOf(email.getError()));
        // A well-formed email with the wrong password reaches the server and is refused. The
        // password field shows the error, no perfil row is stored, and the login screen stays
        // open.
        type(login, "ana@pickpack.example", "ana2021");
        assertEquals(login.getString(R.string.error_incorrect_password), String.valueOf(password.getError()));
        assertTrue(column("select idperfil from perfil").isEmpty());
        assertFalse(login.isFinishing());

        // With the right password the login screen finishes, every lock image is hidden, the
        // profile id becomes 501 and the contact id 1001 is saved in preferences.
        type(login, "ana@pickpack.example", "ana2020");
        assertTrue(login.isFinishing());
        for (ImageView lock : Config.NETWORKING_LOCKS)
            assertEquals(View.GONE, lock.getVisibility());
        assertEquals(501, Config.ID_PERFIL_NETWORKING);
        assertEquals(1001, login.getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE).getInt("IdContacto", 0));
        MainActivity main = (MainActivity) TestApp.follow(login);
        // The sync has filled the local tables from the server: one profile, three participants
        // and three conversations.
        assertEquals(List.of("501"), column("select idperfil from perfil"));
        assertEquals(List.of("1002", "1003", "1004"), column("select idparticipante from participante order by 1"));
        assertEquals(List.of("1", "2", "3"), column("select idconversacion from conversacion order by 1"));
        TestApp.open(main, "Participantes");
        // Once logged in, the same drawer entry opens the participant list instead of the login
        // screen.
        assertEquals(ParticipantesFragment.class, TestApp.shown(main).getClass());
    }

    @Test
    public void codeLoginSyncsAppointmentsAndChecksAndAnOldVersionGoesToTheStore() throws Exception {
        // With both flags set, TestApp.launch returns a LoginActivity as the first screen, as the
        // cast shows.
        Config.TIENE_LOGIN_ACCESO = true;
        Config.TIENE_LOGIN_CON_PASSWORD = true;
        // A profile answering with this version keeps the user on the login screen after
        // appointments and checks have been synced, and shows the download button.
        profile("ana@pickpack.example").put("AndroidVersion", "1.2");
        LoginActivity login = (LoginActivity) TestApp.launch();
        type(login, "ana@pickpack.example", "ana2020");
        assertEquals(List.of("1", "2"), column("select idcita from cita order by 1"));
        assertEquals(List.of("1"), column("select idmatchmakingcheck from matchmakingcheck"));
        assertFalse(login.isFinishing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnLoginBtnDescargaUltimaVersion).getVisibility());
        assertEquals(Config.URL_DESCARGA_APP, opened(login, R.id.btnLoginBtnDescargaUltimaVersion).getDataString());

        // With this version the same login goes on to MainActivity and sets the login contact id.
        profile("ana@pickpack.example").put("AndroidVersion", "1.3");
        type(login, "ana@pickpack.example", "ana2020");
        assertTrue(TestApp.follow(login) instanceof MainActivity);
        assertEquals(1001, Config.ID_CONTACTO_LOGIN);

        // Without remember-me the login goes on the same, storing no password.
        login = (LoginActivity) TestApp.launch();
        ((CheckBox) login.findViewById(R.id.login_recordar_password)).setChecked(false);
        // No text is typed here, so the login only succeeds with the email and password the screen
        // filled in from the earlier remembered login.
        login.findViewById(R.id.login_button).performClick();
        TestApp.idle();
        assertTrue(login.isFinishing());
        // The stored password becomes an empty string. The key is not removed, so a null default
        // would fail this check.
        assertEquals("", login.getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE).getString("Password", null));
        assertTrue(TestApp.follow(login) instanceof MainActivity);
    }

    @Test
    public void aPasswordWithAnAmpersandSyncsAndSavesTheProfile() throws Exception {
        // Changes the server's password to one with an ampersand, so login, sync and the later
        // profile save must all carry it intact.
        profile("ana@pickpack.example").put("Password", "ana&2020");
        MainActivity main = logIn("ana@pickpack.example", "ana&2020");
        assertEquals(List.of("1002", "1003", "1004"), column("select idparticipante from participante order by 1"));
        assertEquals(List.of("1", "2", "3"), column("select idconversacion from conversacion order by 1"));
        View screen = TestApp.open(main, "Mi perfil").getView();
        ((EditText) screen.findViewById(R.id.txtPerfilIntereses)).setText("Cajas");
        screen.findViewById(R.id.btnPerfilGuardar).performClick();
        TestApp.idle();
        // The profile save must reach the server row through the same credentials.
        assertEquals("Cajas", profile("ana@pickpack.example").getString("DescripcionIntereses"));
    }

    @Test
    public void participantsShowImagesFilterMarkFavouritesExpandAndOpenTheExhibitorAndTheChat() throws Exception {
        // These flags add the search box and the participant-type menu item used below.
        Config.TIENE_FILTRO_PARTICIPANTES = true;
        Config.TIENE_FILTRO_PARTICIPANTES_TIPO = true;
        // Sets the third server participant's interests to text with an apostrophe. Both searches
        // below must match only that participant, and the second query contains the apostrophe
        // itself.
        server.getRows("Participante").get(2).put("Intereses", "Robots d'embalatge");
        // Logs in as a different user, so the three participants listed are the others.
        MainActivity main = logIn("bruno@envaseslevante.example", "bruno2020");
        View screen = TestApp.open(main, "Participantes").getView();
        ListView list = (ListView) screen.findViewById(R.id.lvParticipantes);
        int name = R.id.lblParticipanteNombre;
        assertEquals(List.of("Ana Martín", "Carla Ruiz", "David Gil"), rows(list, name));
        // The third row has a photo and no logo, while the second row shows a loaded logo.
        View david = list.getAdapter().getView(2, null, list);
        assertTrue(hasImage((ImageView) david.findViewById(R.id.imgParticipanteFoto)));
        assertEquals(View.GONE, david.findViewById(R.id.imgParticipanteLogo).getVisibility());
        assertTrue(hasImage((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.imgParticipanteLogo)));

        SearchView search = (SearchView) actionMenu(main.getWindow().getDecorView())
                .findItem(R.id.participantes_action_search).getActionView();
        search.setQuery("robots", false);
        assertEquals(List.of("Carla Ruiz"), rows(list, name));
        search.setQuery("d'em", false);
        assertEquals(List.of("Carla Ruiz"), rows(list, name));
        // An empty query brings back the full list before the favourites check.
        search.setQuery("", false);

        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.chkParticipanteFavorito)).performClick();
        assertEquals(List.of("1003"), column("select idparticipante from participantefavorito"));
        // The favourites item toggles: the first tap shows only the one favourite, the second
        // brings back all three.
        tap(main, R.id.lisParticipantes_favoritas);
        assertEquals(List.of("Carla Ruiz"), rows(list, name));
        tap(main, R.id.lisParticipantes_favoritas);
        assertEquals(3, list.getAdapter().getCount());

        // Three taps step the type filter through its states. The first two are checked, and the
        // third sets the state in which the legend and area checks below begin.
        tap(main, R.id.participantes_tipo);
        assertEquals(List.of("Ana Martín", "David Gil"), rows(list, name));
        tap(main, R.id.participantes_tipo);
        assertEquals(List.of("Carla Ruiz"), rows(list, name));
        tap(main, R.id.participantes_tipo);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.hsvLeyenda).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lblINMONEXT).getVisibility());
        // Tapping a legend label filters the list to one row; a second tap on it turns that filter
        // off again.
        screen.findViewById(R.id.lblFORO).performClick();
        assertEquals(List.of("Carla Ruiz"), rows(list, name));
        screen.findViewById(R.id.lblFORO).performClick();

        // Picking area 3 leaves one row; area 0 restores the list for the item clicks that follow.
        choose(main, 3);
        assertEquals(List.of("Carla Ruiz"), rows(list, name));
        choose(main, 0);

        list = laidOut(screen, R.id.lvParticipantes);
        // Clicking the first row expands its extra data. That row has no exhibitor button, while
        // the second row's button opens the "expositor" fragment.
        shadowOf(list).performItemClick(0);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.llParticipanteMasDatos).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btnParticipanteIRaExpositor).getVisibility());
        list.getChildAt(1).findViewById(R.id.btnParticipanteIRaExpositor).performClick();
        TestApp.idle();
        assertTrue(TestApp.texts(main.getSupportFragmentManager().findFragmentByTag("expositor").getView())
                .contains("LogiRobot Systems"));
        // Back returns to the participant list, so the same laid-out children can still be
        // clicked.
        main.onBackPressed();
        TestApp.idle();

        // The conversation button on the first row opens the chat with contact 1001. It sets a
        // background and puts the contact's name in the title.
        list.getChildAt(0).findViewById(R.id.btnParticipanteIRaConversacion).performClick();
        TestApp.idle();
        ConversacionFragment chat = (ConversacionFragment) main.getSupportFragmentManager().findFragmentByTag("conversacion");
        assertEquals(1001, chat.idContacto);
        assertNotNull(chat.getView().getBackground());
        assertEquals("Ana Martín", main.getSupportActionBar().getTitle());
        assertTrue(TestApp.texts(chat.getView()).contains("Sí, gracias. Nos vemos en el stand."));

        // A rotation while the message is on its way keeps the conversation.
        ((EditText) chat.getView().findViewById(R.id.txtConversacionEditMensaje)).setText("Hasta luego");
        // The send is followed by a recreate with no idle between, so the reply arrives across the
        // activity's recreation.
        chat.getView().findViewById(R.id.btnConversacionEnviarMensaje).performClick();
        main = (MainActivity) TestApp.recreate(main);
        assertEquals("Ana Martín", main.getSupportActionBar().getTitle());
        // After the recreate the title is kept, and the shown fragment's message list holds the
        // sent text.
        assertTrue(rows((ListView) TestApp.shown(main).getView().findViewById(R.id.lvConversaciones), R.id.lblMensajeTexto).contains("Hasta luego"));
    }

    @Test
    public void conversationsShowCountDateAndWaitingAndTheChatSendsWaitsAndHides() throws Exception {
        MainActivity main = logIn("ana@pickpack.example", "ana2020");
        // The conversations screen reuses the lvParticipantes id for its list.
        ListView list = laidOut(TestApp.open(main, "Conversaciones").getView(), R.id.lvParticipantes);
        assertEquals(List.of("Carla Ruiz", "Bruno Sanz"), rows(list, R.id.lblParticipanteConversacionNombre));
        List<String> info = rows(list, R.id.lblParticipanteConversacionInfoMensajes);
        // Passing the actual text as the message makes a failure show what the row held.
        assertTrue(info.get(0), info.get(0).startsWith("Mensajes: 1\núltimo: 11 Feb 2020"));
        assertTrue(info.get(1), info.get(1).startsWith("Mensajes: 2\núltimo: 10 Feb 2020"));
        // Only the second conversation is waiting for an answer, so only that row shows a state.
        assertEquals(List.of("", "Esperando respuesta"), rows(list, R.id.lblParticipanteConversacionEstado));

        shadowOf(list).performItemClick(0);
        TestApp.idle();
        View chat = main.getSupportFragmentManager().findFragmentByTag("conversacion").getView();
        assertEquals("Carla Ruiz", main.getSupportActionBar().getTitle());
        EditText text = (EditText) chat.findViewById(R.id.txtConversacionEditMensaje);
        assertEquals(View.VISIBLE, text.getVisibility());
        text.setText("Allí estaré a las 11");
        chat.findViewById(R.id.btnConversacionEnviarMensaje).performClick();
        // Lays out the message list before the send's callbacks run.
        chat.findViewById(R.id.lvConversaciones).layout(0, 0, 480, 4000);
        TestApp.idle();
        assertEquals(main.getString(R.string.mensaje_enviado), ShadowToast.getTextOfLatestToast());
        // The reply is the fourth server message, index 3. It runs from the user, 1001, to the
        // contact, 1003, and is stored locally as sent under the conversation id the server gave.
        JSONObject sent = server.getRows("messages").get(3);
        assertEquals(1001, sent.getInt("IdDe"));
        assertEquals(1003, sent.getInt("IdPara"));
        assertEquals(List.of("Allí estaré a las 11"),
                column("select mensaje from conversacion where idcontacto=1003 and enviastu=1 and idconversacion=" + sent.getInt("IdConversacion")));
        ListView messages = laidOut(chat, R.id.lvConversaciones);
        assertEquals(List.of("Te esperamos en el B01 para la demo.", "Allí estaré a las 11"), rows(messages, R.id.lblMensajeTexto));
        // After a message is sent, the input and the send button are hidden and the waiting state
        // is shown.
        assertEquals(View.GONE, text.getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.btnConversacionEnviarMensaje).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.lblParticipanteConversacionEstado).getVisibility());

        // Confirming the delete dialog records contact 1003 as deleted and returns to the
        // conversation list with the drawer indicator back.
        tap(main, R.id.BorrarConversacion);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(List.of("1003"), column("select idcontacto from conversacioneliminada"));
        assertEquals(ConversacionesFragment.class, TestApp.shown(main).getClass());
        assertTrue(main.drawerToggle.isDrawerIndicatorEnabled());
        // The list reference taken before opening the chat now shows only the remaining
        // conversation.
        assertEquals(List.of("Bruno Sanz"), rows(list, R.id.lblParticipanteConversacionNombre));
        shadowOf(laidOut(TestApp.shown(main).getView(), R.id.lvParticipantes)).performItemClick(0);
        TestApp.idle();
        chat = main.getSupportFragmentManager().findFragmentByTag("conversacion").getView();
        // That remaining conversation was already waiting, so its chat opens with no input.
        assertEquals(View.GONE, chat.findViewById(R.id.txtConversacionEditMensaje).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.lblParticipanteConversacionEstado).getVisibility());
    }

    @Test
    public void aRefusedMessageOrProfileSaveIsReportedAndKeepsTheInput() throws Exception {
        MainActivity main = logIn("ana@pickpack.example", "ana2020");
        // Changing the server password after login makes the app's next requests fail
        // authentication.
        profile("ana@pickpack.example").put("Password", "changed");
        shadowOf(laidOut(TestApp.open(main, "Conversaciones").getView(), R.id.lvParticipantes)).performItemClick(0);
        TestApp.idle();
        View chat = main.getSupportFragmentManager().findFragmentByTag("conversacion").getView();
        EditText text = (EditText) chat.findViewById(R.id.txtConversacionEditMensaje);
        text.setText("Hola");
        chat.findViewById(R.id.btnConversacionEnviarMensaje).performClick();
        TestApp.idle();
        // The refused send shows the error toast. No message reaches the server, still three, and
        // no local row is added.
        assertEquals(main.getString(R.string.error_enviando_mensaje), ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.getRows("messages").size());
        assertEquals(List.of("1"), column("select count(*) from conversacion where idcontacto=1003"));
        // The typed text stays, with the input visible and the button enabled, so the user can
        // retry.
        assertEquals("Hola", text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());
        assertTrue(chat.findViewById(R.id.btnConversacionEnviarMensaje).isEnabled());

        View screen = TestApp.open(main, "Mi perfil").getView();
        ((EditText) screen.findViewById(R.id.txtPerfilIntereses)).setText("Cajas");
        screen.findViewById(R.id.btnPerfilGuardar).performClick();
        TestApp.idle();
        // The refused save shows the error toast, leaves the server's interests as they were and
        // keeps the profile screen open.
        assertEquals(main.getString(R.string.error_actualizando), ShadowToast.getTextOfLatestToast());
        assertEquals("Envase sostenible y automatización", profile("ana@pickpack.example").getString("DescripcionIntereses"));
        assertTrue(TestApp.shown(main) instanceof PerfilFragment);
    }

    /** The gallery as the app asks it: a content Uri whose MediaColumns.DATA is a file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that the test can set it before Robolectric creates the provider; it must
         * point to a readable file before any query.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the Uri and filters and returns a single row. The value lands in the first
         * requested column, which is the one the app asks for.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void profileTakesPhotoAndLogoAndSavesThemWithInterestsAndArea() throws Exception {
        // An empty server sector makes the profile screen offer the area spinner, as the visible
        // check below expects.
        profile("ana@pickpack.example").put("SubSector", "");
        MainActivity main = logIn("ana@pickpack.example", "ana2020");
        View screen = TestApp.open(main, "Mi perfil").getView();
        // Both links open the configured web pages through started intents.
        assertEquals(Config.URL_CHANGE_PASSWORD, opened(main, R.id.lblPerfilModificaPAssword).getDataString());
        assertEquals(Config.URL_SOLICITA_BAJA, opened(main, R.id.lblPerfilDardeBaja).getDataString());

        screen.findViewById(R.id.imgPerfilFoto).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        screen.findViewById(R.id.btnPerfilGuardar).performClick();
        TestApp.idle();
        // Saving uploads only the photo, under the key "foto:501".
        assertEquals(Set.of("foto:501"), server.uploads.keySet());
        screen = TestApp.open(main, "Mi perfil").getView();
        EditText interests = (EditText) screen.findViewById(R.id.txtPerfilIntereses);
        // Reopening the screen shows the interests unchanged, since none were edited.
        assertEquals("Envase sostenible y automatización", interests.getText().toString());

        // A 60 by 20 PNG is written to the cache and registered under the authority "gallery", so
        // the picked Uri resolves to the file through Gallery.query.
        File file = new File(main.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = file.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        screen.findViewById(R.id.imgPerfilLogo).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/7")));

        interests.setText("Cajas reutilizables");
        Spinner area = (Spinner) screen.findViewById(R.id.spPerfilAreasInteres);
        assertEquals(View.VISIBLE, area.getVisibility());
        // Position 1 of the spinner is saved as the sector "Packaging".
        area.setSelection(1);
        screen.findViewById(R.id.btnPerfilGuardar).performClick();
        TestApp.idle();
        assertEquals(Set.of("foto:501", "logo:501"), server.uploads.keySet());
        assertEquals("Cajas reutilizables", profile("ana@pickpack.example").getString("DescripcionIntereses"));
        assertEquals("Packaging", profile("ana@pickpack.example").getString("SubSector"));
        // The local perfil row records photo and logo as 1 with the new sector and interests,
        // joined by "|" into one value.
        assertEquals(List.of("1|1|Packaging|Cajas reutilizables"),
                column("select tienefoto||'|'||tienelogo||'|'||subsector||'|'||descripcionintereses from perfil"));
        // A successful save leaves the profile screen, unlike the refused save in the previous
        // test.
        assertFalse(TestApp.shown(main) instanceof PerfilFragment);

        screen = TestApp.open(main, "Mi perfil").getView();
        // Once a sector is set, it shows as text and the spinner is hidden.
        assertEquals("Packaging", ((TextView) screen.findViewById(R.id.txtPerfilAreasInteres)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.spPerfilAreasInteres).getVisibility());
        assertTrue(hasImage((ImageView) screen.findViewById(R.id.imgPerfilLogo)));

        // A rotation while the save is on its way.
        ((EditText) screen.findViewById(R.id.txtPerfilIntereses)).setText("Palés");
        // Save then recreate with no idle between, so the request must still reach the server
        // after the activity is replaced.
        screen.findViewById(R.id.btnPerfilGuardar).performClick();
        main = (MainActivity) TestApp.recreate(main);
        assertEquals("Palés", profile("ana@pickpack.example").getString("DescripcionIntereses"));
    }

    @Test
    public void newsShowExhibitorsOfMySectorAndParticipantsOfMyAreas() throws Exception {
        MainActivity main = logIn("ana@pickpack.example", "ana2020");
        Fragment news = TestApp.open(main, "Novedades para mí");
        assertEquals("Novedades para mí", main.getSupportActionBar().getTitle());
        // The news screen holds two child fragments, one for exhibitors and one for participants,
        // found by their containers.
        View exhibitors = news.getChildFragmentManager().findFragmentById(R.id.fichaNovedadesExpositoresContainer).getView();
        assertEquals(List.of("Cartonajes del Norte", "Envases Levante S.L.", "Feria PickPack"),
                sorted(rows(laidOut(exhibitors, android.R.id.list), R.id.lblExpositorRowNombre)));
        View participants = news.getChildFragmentManager().findFragmentById(R.id.fichaNovedadesParticipantesContainer).getView();
        // Only participants in the user's areas of interest are listed, again compared in sorted
        // order.
        assertEquals(List.of("Carla Ruiz", "David Gil"),
                sorted(rows(laidOut(participants, R.id.lvParticipantes), R.id.lblParticipanteNombre)));
    }
}

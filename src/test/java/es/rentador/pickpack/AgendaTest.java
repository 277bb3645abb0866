/*
 * Robolectric tests that drive the app from launch through its agenda screens: personal agenda
 * entries, appointment requests and answers, and meeting checks entered as a code or scanned as a
 * QR. Before each test, TestApp.start returns the server. Each test then seeds preferences, local
 * rows or server rows, launches MainActivity and steers it through the drawer, list taps, dialogs
 * and menu items. Assertions look at three places: the screen, the local SQLite tables through
 * TestApp.count, and the rows the server holds. A change in behaviour on any of them therefore
 * fails a test.
 */
package es.rentador.pickpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.model.networking.MatchMakingCheck;
import es.rentador.pickpack.server.StandInServer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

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

/** Agenda, appointments and checks, from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    /**
     * DAY is 24 hours in milliseconds. FEB12 is the first fair day at midnight GMT, and the tests
     * build slot times from it, such as FEB12 + 10 * 3600000 for 10:00.
     */
    private static final long DAY = 86400000L, FEB12 = 1581465600000L; // 2020-02-12 00:00 GMT
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from TestApp's launch state and holds the
        // server handle that start returns.
        server = TestApp.start();
    }

    /** A badge linked in an earlier session, as AsociarAcreditacionDialog (and a code login) leaves it. */
    private static void linked(String email, String code, int contact, String password) {
        // commit writes synchronously, so the next TestApp.launch already reads the linked badge.
        // An empty password is stored as it is.
        RuntimeEnvironment.getApplication().getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE).edit()
                .putString("Email", email).putString("RentadorCode", code).putInt("IdContacto", contact)
                .putString("Password", password).commit();
    }

    /** The row views of a list, after a layout pass. */
    private static List<View> rows(ListView list) {
        // A ListView creates child views only during a layout pass. 720 by 4000 pixels is tall
        // enough for the few rows these tests use; any row that did not fit would be missing from
        // the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(list.getChildAt(i));
        return out;
    }

    private static void tap(ListView list, int pos) throws Exception {
        // Lays the list out first so that the row at pos exists when the shadow clicks it.
        rows(list);
        shadowOf(list).performItemClick(pos);
        TestApp.idle();
    }

    private static void click(View v) throws Exception {
        v.performClick();
        TestApp.idle();
    }

    private static Dialog dialog() {
        // Returns the most recently shown dialog, even after it has closed. The tests use
        // isShowing to tell whether a new one appeared.
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    /** Mi agenda in appointment mode, first-run explanation closed; page i of the day pager. */
    private static AgendaFragment page(MainActivity main, int i) throws Exception {
        AgendaExpositoresFragment pager = (AgendaExpositoresFragment) TestApp.shown(main);
        // Selecting the page first makes the pager create its fragment, and instantiateItem then
        // returns that same fragment rather than a new one.
        pager.viewPager.setCurrentItem(i);
        TestApp.idle();
        return (AgendaFragment) pager.viewPager.getAdapter().instantiateItem(pager.viewPager, i);
    }

    private static ListView list(Fragment f, int id) {
        return (ListView) f.getView().findViewById(id);
    }

    /** Exhibitor n of the exhibitor list opened from the drawer: its card's agenda box. */
    private static CheckBox exhibitorBox(MainActivity main, int n) throws Exception {
        tap(list(TestApp.open(main, "Expositores"), android.R.id.list), n);
        // The card replaces the list on screen, so the box is looked up on the activity.
        return (CheckBox) main.findViewById(R.id.chkExpositorFichaAgendado);
    }

    /** The event moved to next week, so its slots lie ahead of now (they are in 2020); its first day at 00:00 GMT. */
    private static long eventNextWeek() {
        // Integer division drops the time of day. Days since the epoch, plus 7, multiplied by DAY
        // give midnight GMT one week ahead.
        long day = (System.currentTimeMillis() / DAY + 7) * DAY;
        // 34200000 ms is 9 h 30 min and 66600000 ms is 18 h 30 min, so the fair spans three days,
        // opening at 9:30 and closing at 18:30 GMT.
        Config.FECHA_EVENTO = new Date(day + 34200000L);
        Config.FECHA_EVENTO_FIN = new Date(day + 2 * DAY + 66600000L);
        return day;
    }

    /** Bruno (exhibitor 2's contact, badge linked) opens Mi agenda in appointment mode and closes its explanation. */
    private static MainActivity bruno(String password) throws Exception {
        // Sets appointment mode for the rest of the test and links contact 1002 with the given
        // password. It expects the explanation dialog when Mi agenda opens, because it clicks that
        // dialog's accept button.
        Config.AGENDA_EXPOSITORES = true;
        linked("bruno@envaseslevante.example", "PKB1002", 1002, password);
        MainActivity main = (MainActivity) TestApp.launch();
        TestApp.open(main, "Mi agenda");
        click(dialog().findViewById(R.id.btnDialogoExplicaAgendaAceptar));
        return main;
    }

    private static View row(MainActivity main, int page) throws Exception {
        return rows(list(page(main, page), R.id.lvAgendaExpositores)).get(0);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The colour of a row's time, which tells the appointment's state. */
    private static int stateColor(View row) {
        // The time label's background must be a ColorDrawable, and its colour is compared with the
        // Cita state colours.
        return ((ColorDrawable) row.findViewById(R.id.lblAgendaExpositoresHorario).getBackground()).getColor();
    }

    @Test
    public void myAgendaListsVisitsConferencesAndAppointmentsByDateAndATapOpensThem() throws Exception {
        linked("ana@pickpack.example", "PKA1001", 1001, "");
        MainActivity main = (MainActivity) TestApp.launch();
        // Entries name either an exhibitor or an event, with the other id set to 0. Here exhibitor
        // 4 is at noon of the first day and event 102 is at 9:00 of the second.
        PickpackDbHelper.database.execSQL("insert into MiAgenda (IdExpositor,IdEvent,FechaHora) values (4,0,"
                + (FEB12 + 12 * 3600000L) + ")");
        PickpackDbHelper.database.execSQL("insert into MiAgenda (IdExpositor,IdEvent,FechaHora) values (0,102,"
                + (FEB12 + DAY + 9 * 3600000L) + ")");
        Fragment agenda = TestApp.open(main, "Mi agenda");
        ListView list = list(agenda, R.id.lvMiAgenda);
        assertEquals(4, rows(list).size());
        List<String> t = TestApp.texts(list);
        assertEquals("[Envases Levante S.L., Cartonajes del Norte, Envases sostenibles, Auditorio, LogiRobot Systems]",
                List.of(t.get(0), t.get(3), t.get(6), t.get(8), t.get(9)).toString());

        // Row 2 is the conference entry and opens its card. Back returns to the list before row 3
        // opens exhibitor 3.
        tap(list, 2);
        assertEquals("Envases sostenibles", ((ConferenciaFragment) TestApp.shown(main)).event.Nombre);
        main.onBackPressed();
        TestApp.idle();
        tap(list, 3);
        assertEquals(3, ((ExpositorViewPagerFragment) TestApp.shown(main)).expositor.IdExpositor);
    }

    @Test
    public void agendaBoxOnTheExhibitorAndConferenceCardsSavesDeletesAndCancels() throws Exception {
        MainActivity main = (MainActivity) TestApp.launch();
        // Here the box adds a personal agenda entry, unlike the tests that set AGENDA_EXPOSITORES,
        // where it requests an appointment.
        CheckBox box = exhibitorBox(main, 3);
        assertEquals("Añadir a mi agenda", box.getText().toString());
        click(box);
        // Clicking toggled the box, so cancelling the dialog must set it back to unchecked.
        dialog().cancel();
        TestApp.idle();
        assertFalse(box.isChecked());

        click(box);
        // Day position 1 is the second fair day. With the calendar box checked, accepting also
        // starts a calendar insert.
        Dialog d = dialog();
        ((Spinner) d.findViewById(R.id.spnDialogoDias)).setSelection(1);
        ((TimePicker) d.findViewById(R.id.tpDialogoHora)).setCurrentHour(11);
        ((TimePicker) d.findViewById(R.id.tpDialogoHora)).setCurrentMinute(15);
        ((CheckBox) d.findViewById(R.id.chkDialogoAddCalendar)).setChecked(true);
        click(d.findViewById(R.id.btnDialogoAceptar));
        // 6300000 ms is 1 h 45 min. Added to FECHA_EVENTO plus one day, it must land on the 11:15
        // just picked.
        long at = Config.FECHA_EVENTO.getTime() + DAY + 6300000L; // 13 Feb, 11:15 on the device
        assertEquals(1, TestApp.count("select count(*) from MiAgenda where IdExpositor=4 and FechaHora=" + at));
        Intent calendar = shadowOf(main).getNextStartedActivity();
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Cartonajes del Norte", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(at, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertTrue(box.isChecked());

        main.onBackPressed();
        TestApp.idle();
        box = exhibitorBox(main, 3);
        assertTrue(box.isChecked());
        click(box);
        d = dialog();
        // Reopening the dialog shows the saved day and minute, read back from MiAgenda.
        assertEquals(1, ((Spinner) d.findViewById(R.id.spnDialogoDias)).getSelectedItemPosition());
        assertEquals(15, (int) ((TimePicker) d.findViewById(R.id.tpDialogoHora)).getCurrentMinute());
        // The table held only this entry, so after Eliminar the count drops to 0.
        click(d.findViewById(R.id.btnDialogoEliminar));
        assertEquals(0, TestApp.count("select count(*) from MiAgenda"));
        assertFalse(box.isChecked());

        main.onBackPressed();
        TestApp.open(main, "Congreso Nacional de Packaging 4.0");
        ListView talks = (ListView) main.findViewById(R.id.lvConferencias);
        tap(talks, 0);
        ConferenciaFragment card = (ConferenciaFragment) TestApp.shown(main);
        click(card.agendaCheckBox);
        d = dialog();
        // The picker starts at hour 10, and accepting stores FECHA_EVENTO plus 30 minutes (1800000
        // ms).
        assertEquals(10, (int) ((TimePicker) d.findViewById(R.id.tpDialogoHora)).getCurrentHour());
        click(d.findViewById(R.id.btnDialogoAceptar));
        assertEquals(1, TestApp.count("select count(*) from MiAgenda where IdEvent=101 and FechaHora=" + (Config.FECHA_EVENTO.getTime() + 1800000L)));
        main.onBackPressed();
        TestApp.idle();
        tap(talks, 0);
        assertTrue(((ConferenciaFragment) TestApp.shown(main)).agendaCheckBox.isChecked());
    }

    @Test
    public void appointmentsByDayOneTabPerDayWithStatesAndARowTapOpensTheExhibitor() throws Exception {
        Config.AGENDA_EXPOSITORES = true;
        linked("bruno@envaseslevante.example", "PKB1002", 1002, "");
        MainActivity main = (MainActivity) TestApp.launch();
        TestApp.open(main, "Mi agenda");
        Dialog explain = dialog();
        assertTrue(explain.isShowing());
        ((CheckBox) explain.findViewById(R.id.chkExplicaCitasNoMostrar)).setChecked(true);
        click(explain.findViewById(R.id.btnDialogoExplicaAgendaAceptar));
        assertFalse(explain.isShowing());

        ViewPager days = ((AgendaExpositoresFragment) TestApp.shown(main)).viewPager;
        // One tab per fair day, which makes three.
        assertEquals(3, days.getAdapter().getCount());
        assertEquals("12 FEB", days.getAdapter().getPageTitle(0).toString().toUpperCase());
        View accepted = row(main, 0);
        assertEquals("[10:00\n10:30, Envases Levante S.L., Aceptada, Stand A02, Muestras de bandejas, Te esperamos, Añadir al calendario]",
                TestApp.texts(accepted).toString());
        assertEquals(color(R.color.CitaAceptada), stateColor(accepted));
        View pending = row(main, 1);
        assertEquals("Pendiente", text(pending, R.id.lblAgendaExpositoresEstado));
        assertEquals(color(R.color.CitaPendiente), stateColor(pending));
        // The third day has no appointments, so its page shows only the empty-list text.
        assertEquals("[No hay datos]", TestApp.texts(page(main, 2).getView()).toString());

        tap(list(page(main, 1), R.id.lvAgendaExpositores), 0);
        assertEquals(2, ((ExpositorViewPagerFragment) TestApp.shown(main)).expositor.IdExpositor);
        main.onBackPressed();
        TestApp.idle();
        TestApp.open(main, "Mi agenda");
        // The latest dialog is still the closed explanation, because with don't-show ticked,
        // reopening showed no new one.
        assertFalse(dialog().isShowing());
        // A sync rebuilds the screen: still one tab per day.
        main.loadData();
        TestApp.idle();
        assertEquals(3, ((AgendaExpositoresFragment) TestApp.shown(main)).viewPager.getAdapter().getCount());
    }

    // request, through the badge link the agenda box asks for first
    @Test
    public void requestAnAppointmentAfterLinkingTheBadgeFromTheExhibitorCard() throws Exception {
        Config.AGENDA_EXPOSITORES = true;
        // Moves the fair a week ahead, because slots in the past are refused. The returned day
        // gives the expected start below.
        long day = eventNextWeek();
        MainActivity main = (MainActivity) TestApp.launch();
        CheckBox box = exhibitorBox(main, 2);
        assertEquals("Solicitar cita", box.getText().toString());
        click(box);
        // Without a linked badge the box stays unchecked, and an alert offers to link one.
        assertFalse(box.isChecked());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(TestApp.texts(ask.getWindow().getDecorView()).contains("Para pedir citas debe asociar su acreditación"));
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        Dialog link = dialog();
        type(link, R.id.txtDialogoAsociaAcreditacionEmail, "ana@pickpack.example");
        // The locator typed in lower case still links contact 1001.
        type(link, R.id.txtDialogoAsociaAcreditacionLocalizador, "pka1001");
        click(link.findViewById(R.id.btnDialogoAsociaAcreditacionAsociar));
        click(link.findViewById(R.id.btnDialogoAsociaAcreditacionAceptar));

        Dialog cita = dialog();
        assertTrue(cita instanceof CitaDialog && cita.isShowing());
        Spinner slots = (Spinner) cita.findViewById(R.id.spnDialogoAgendaHora);
        // Half-hour slots run from 9:30 to 18:00, the last one ending at the 18:30 close, which
        // makes 18 in all.
        assertEquals(18, slots.getCount());
        // Index 2 is the third slot, 10:30, which is day + 10 h + 30 min in the Inicio check.
        slots.setSelection(2);
        type(cita, R.id.txtDialogoAgendaNotas, "Quiero ver el robot");
        click(cita.findViewById(R.id.btnDialogoAgendaAceptar));
        assertEquals("Cita solicitada", toast());
        assertFalse(cita.isShowing());
        assertTrue(box.isChecked());
        // Index 3, because the server held three appointments before this request. The new one
        // comes fourth and gets IdCita 4 locally.
        JSONObject made = server.getRows("Cita").get(3);
        assertEquals(3, made.getInt("IdCuentaDestino"));
        assertEquals(1001, made.getInt("IdContactoOrigen"));
        // The server stores dates as /Date(milliseconds)/ strings.
        assertEquals("/Date(" + (day + 10 * 3600000L + 1800000L) + ")/", made.getString("Inicio"));
        assertEquals("Quiero ver el robot", made.getString("Notas"));
        assertEquals(1, TestApp.count("select count(*) from Cita where IdCita=4 and IdCuentaDestino=3"));
    }

    // accept one addressed to me, in place; add an accepted one to the calendar
    @Test
    public void acceptAPendingAppointmentInPlaceAndAddAnAcceptedOneToTheCalendar() throws Exception {
        // Server profile 1 and the linked badge are given the same password.
        server.getRows("profiles").get(1).put("Password", "bruno&2020");
        MainActivity main = bruno("bruno&2020");
        // The first row of page 1 is the pending appointment.
        View row = row(main, 1);
        click(row.findViewById(R.id.btnCitaAceptarRechazar));
        Dialog change = dialog();
        type(change, R.id.txtDialogoCambiaCitaNotas, "Nos vemos en el stand");
        click(change.findViewById(R.id.btnDialogoCambiaCitaAgendaAceptar));
        assertEquals("Cita actualizada", toast());
        assertEquals(1, server.getRows("Cita").get(2).getInt("Estado"));
        assertEquals("Nos vemos en el stand", server.getRows("Cita").get(2).getString("NotasComunicacion"));
        assertEquals(1, TestApp.count("select count(*) from Cita where IdCita=3 and Estado=1"));
        // The same row view is updated in place, without the list being rebuilt.
        assertEquals("Aceptada", text(row, R.id.lblAgendaExpositoresEstado));
        assertEquals(color(R.color.CitaAceptada), stateColor(row));

        click(row(main, 0).findViewById(R.id.btnCitaAddGoogleCalendar));
        Intent calendar = shadowOf(main).getNextStartedActivity();
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Cita con Envases Levante S.L.", calendar.getStringExtra(CalendarContract.Events.TITLE));
        long start = FEB12 + 10 * 3600000L;
        // The begin time sent is the stored time minus the device zone's offset at that instant.
        // With an offset of +1 h, it would be one hour earlier.
        assertEquals(start - TimeZone.getDefault().getOffset(start), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void enterACheckCodeForAnAcceptedAppointmentAndSeeItInTheRowHistory() throws Exception {
        Config.TIENE_NETWORKING_CHECK_CITAS = true;
        // Makes appointment 3 accepted on the server before launch, so that it can be checked.
        server.putRow("Cita", server.getRows("Cita").get(2).put("Estado", 1));
        MainActivity main = bruno("bruno2020");
        // With checks enabled, the explanation dialog talks about registering the meeting, and row
        // 0 shows the history of an earlier check.
        assertTrue(TestApp.texts(dialog().getWindow().getDecorView()).get(0).contains("registrar el encuentro"));
        assertEquals("12/02/2020 10:05->Reunión hecha\n", text(row(main, 0), R.id.lblAgendaExpositoresConfirmacion));

        AgendaFragment second = page(main, 1);
        ListView list = list(second, R.id.lvAgendaExpositores);
        // The tap selects the appointment that the code menu acts on, and the drawer stays
        // unlocked.
        tap(list, 0);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START));
        second.onOptionsItemSelected(new RoboMenuItem(R.id.check_citas_introduce_codigo));
        TestApp.idle();
        Dialog check = dialog();
        type(check, R.id.txtDialogoCheckCitaCodigo, "PKD1004");
        type(check, R.id.txtDialogoCheckCitaNotas, "Pedido cerrado");
        click(check.findViewById(R.id.btnDialogoCheckCitaAceptar));
        assertEquals("Datos guardados", toast());
        JSONObject sent = server.getRows("MatchMakingCheck").get(1);
        assertEquals(3, sent.getInt("IdCita"));
        // A typed code is sent as CodigoManual, together with the contact it belongs to, 1004.
        assertEquals("PKD1004", sent.getString("CodigoManual"));
        assertEquals(1004, sent.getInt("IdContactoCita"));
        assertEquals(1, TestApp.count("select count(*) from MatchMakingCheck where IdCita=3 and Notas='Pedido cerrado'"));
        assertTrue(TestApp.texts(rows(list).get(0)).toString().contains("->Pedido cerrado\n"));
        // Once the password changes on both sides, a second check with the same code is also sent,
        // which leaves three server rows.
        server.getRows("profiles").get(1).put("Password", "bruno&2020");
        Config.password = "bruno&2020";
        second.onOptionsItemSelected(new RoboMenuItem(R.id.check_citas_introduce_codigo));
        TestApp.idle();
        type(dialog(), R.id.txtDialogoCheckCitaCodigo, "PKD1004");
        click(dialog().findViewById(R.id.btnDialogoCheckCitaAceptar));
        assertEquals(3, server.getRows("MatchMakingCheck").size());

        // A check whose date came as a JSON null is written without it.
        MatchMakingCheck noDate = PickpackDbHelper.parseObject(MatchMakingCheck.class, new JSONObject("{\"Fecha\":null}"));
        assertFalse(new PickpackDbHelper(main).toJson(noDate).has("Fecha"));
    }

    /** Taps "Escanear QR" on the page and lets the camera app answer the scanner with the picture. */
    private static void scan(MainActivity main, AgendaFragment page, Bitmap picture) throws Exception {
        page.onOptionsItemSelected(new RoboMenuItem(R.id.chek_citas_scan_qr));
        // The scanner was started for a result. Its intent is taken from the shadow and used to
        // build ScanQrActivity by hand.
        Intent toScanner = shadowOf(main).getNextStartedActivityForResult().intent;
        ScanQrActivity scanner = Robolectric.buildActivity(ScanQrActivity.class, toScanner).setup().get();
        Intent toCamera = shadowOf(scanner).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.getAction());
        // The picture goes in the "data" extra, which is where ScanQrActivity reads the camera
        // bitmap.
        shadowOf(scanner).receiveResult(toCamera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertTrue(scanner.isFinishing());
        // The scanner's result code and intent, or the lack of one, are handed back to
        // MainActivity as its activity result.
        shadowOf(main).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        TestApp.idle();
    }

    @Test
    public void scanTheQrOfAnAcceptedAppointmentToCheckItWhileAPictureWithoutQrOpensNothing() throws Exception {
        Config.TIENE_NETWORKING_CHECK_CITAS = true;
        server.putRow("Cita", server.getRows("Cita").get(2).put("Estado", 1));
        MainActivity main = bruno("bruno2020");
        AgendaFragment second = page(main, 1);
        tap(list(second, R.id.lvAgendaExpositores), 0);
        Dialog before = dialog();
        // A blank 200 by 200 picture holds no QR. The scanner sets no result, so the latest dialog
        // is still the earlier one.
        scan(main, second, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        assertEquals(before, dialog());

        // Draws the QR of the code pixel by pixel: black where the matrix bit is set, white
        // elsewhere.
        BitMatrix qr = new QRCodeWriter().encode("PKD1004", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++)
                picture.setPixel(x, y, qr.get(x, y) ? Color.BLACK : Color.WHITE);
        scan(main, second, picture);
        Dialog check = dialog();
        assertEquals("PKD1004", ((EditText) check.findViewById(R.id.txtDialogoCheckCitaCodigo)).getText().toString());
        click(check.findViewById(R.id.btnDialogoCheckCitaAceptar));
        assertEquals("Datos guardados", toast());
        JSONObject sent = server.getRows("MatchMakingCheck").get(1);
        assertEquals(3, sent.getInt("IdCita"));
        // A scanned code is sent as Codigo, where a typed one uses CodigoManual.
        assertEquals("PKD1004", sent.getString("Codigo"));
    }

    private static List<String> starts(AgendaFragment page) {
        List<String> out = new ArrayList<>();
        // The time label holds the start and the end on two lines; only the start is kept.
        for (View row : rows(list(page, R.id.lvAgendaExpositores)))
            out.add(((TextView) row.findViewById(R.id.lblAgendaExpositoresHorario)).getText().toString().split("\n")[0]);
        return out;
    }

    // The rules the jobs rest on
    @Test
    public void aDayPageHoldsTheAppointmentsFromItsFirstToItsLastSecond() throws Exception {
        JSONObject base = server.getRows("Cita").get(2);
        // Four starts around two day boundaries: the last second of day one, the midnight that
        // starts day two, the last second of day two, and the midnight that starts day three.
        long[] at = {FEB12 + DAY - 1000, FEB12 + DAY, FEB12 + 2 * DAY - 1000, FEB12 + 2 * DAY};
        for (int i = 0; i < at.length; i++)
            server.putRow("Cita", new JSONObject(base.toString()).put("IdCita", 10 + i)
                    .put("Inicio", "/Date(" + at[i] + ")/").put("Fin", "/Date(" + (at[i] + 1800000) + ")/"));
        MainActivity main = bruno("");
        // Each page holds its day from 00:00:00 to 23:59:59. So 23:59 stays on the earlier page
        // and 00:00 opens the next one; 10:00 and 12:00 are the seeded appointments.
        assertEquals("[10:00, 23:59]", starts(page(main, 0)).toString());
        assertEquals("[00:00, 12:00, 23:59]", starts(page(main, 1)).toString());
        assertEquals("[00:00]", starts(page(main, 2)).toString());
    }

    private static String slots(Dialog cita) {
        Spinner hours = (Spinner) cita.findViewById(R.id.spnDialogoAgendaHora);
        StringBuilder out = new StringBuilder();
        // Reads only the first five slots. The text colour marks a slot as free (the accepted
        // colour), pending, or taken (the rejected colour).
        for (int k = 0; k < 5; k++) {
            TextView t = (TextView) hours.getAdapter().getView(k, null, hours);
            int c = t.getCurrentTextColor();
            out.append(t.getText()).append(c == color(R.color.CitaAceptada) ? " free " : c == color(R.color.CitaPendiente) ? " pending "
                    : c == color(R.color.CitaRechazada) ? " taken " : " ? ");
        }
        return out.toString().trim();
    }

    @Test
    public void requestSlotsShowTheirStateAndTheRequestIsCheckedBeforeItIsSent() throws Exception {
        Config.AGENDA_EXPOSITORES = true;
        // Copy of appointment 2 with IdCita 9 and Estado 2, set on the second day at 9:30
        // (34200000 ms is 9 h 30 min).
        JSONObject rejected = new JSONObject(server.getRows("Cita").get(1).toString()).put("IdCita", 9).put("Estado", 2)
                .put("Inicio", "/Date(" + (FEB12 + DAY + 34200000L) + ")/");
        server.putRow("Cita", rejected);
        linked("ana@pickpack.example", "PKA1001", 1001, "");
        MainActivity main = (MainActivity) TestApp.launch();
        CheckBox box = exhibitorBox(main, 2);
        // Contact 1001 already has an appointment with this exhibitor, so the box starts checked.
        assertTrue(box.isChecked());
        click(box);
        Dialog cita = dialog();
        // On the first day, 10:00 is taken by the existing appointment.
        assertEquals("09:30 free 10:00 taken 10:30 free 11:00 free 11:30 free", slots(cita));
        ((Spinner) cita.findViewById(R.id.spnDialogoAgendaDias)).setSelection(1);
        TestApp.idle();
        // On the second day the rejected copy leaves 9:30 free, and 11:00 shows a pending
        // appointment.
        assertEquals("09:30 free 10:00 free 10:30 free 11:00 pending 11:30 free", slots(cita));
        type(cita, R.id.txtDialogoAgendaNotas, "Quiero ver el robot");
        click(cita.findViewById(R.id.btnDialogoAgendaAceptar));
        // The fair still has its own dates, which are now in the past, so the request is refused
        // before it is sent.
        assertEquals("La fecha es anterior a ahora", toast());
        cita.cancel();
        TestApp.idle();
        assertTrue(box.isChecked());

        eventNextWeek();
        click(box);
        cita = dialog();
        type(cita, R.id.txtDialogoAgendaNotas, " robot   ");
        click(cita.findViewById(R.id.btnDialogoAgendaAceptar));
        // Notes shorter than 10 characters are refused before anything is sent.
        assertEquals("Introduzca al menos 10 caracteres", toast());
        type(cita, R.id.txtDialogoAgendaNotas, "Quiero ver el robot");
        // An unknown badge code makes the server refuse. The dialog stays open, with its button
        // enabled for a retry.
        Config.rentadorCode = "PKX0000";
        click(cita.findViewById(R.id.btnDialogoAgendaAceptar));
        assertEquals("No se ha podido tramitar la cita", toast());
        assertTrue(cita.isShowing() && cita.findViewById(R.id.btnDialogoAgendaAceptar).isEnabled());
        // With no active network, the request stops at the connectivity check.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(cita.findViewById(R.id.btnDialogoAgendaAceptar));
        assertEquals("Se necesita conexión a internet", toast());
        // Four appointments: the three base rows plus the rejected copy. So none of the attempts
        // reached the server.
        assertEquals(4, server.getRows("Cita").size());
    }

    @Test
    public void rejectingSendsEstado0AndShowsRejectedWhileARefusedChangeLeavesTheRowPending() throws Exception {
        View row = row(bruno(""), 1);
        click(row.findViewById(R.id.btnCitaAceptarRechazar));
        Dialog change = dialog();
        List<JSONObject> citas = server.getRows("Cita");
        // The server's copy loses appointment 3, so updating it fails.
        server.setRows("Cita", citas.subList(0, 2));
        click(change.findViewById(R.id.btnDialogoCambiaCitaAgendaRechazar));
        assertEquals("No se ha podido tramitar la cita", toast());
        assertEquals("Pendiente", text(row, R.id.lblAgendaExpositoresEstado));
        // After the refusal the row stays pending, and the dialog stays open with its reject
        // button enabled.
        assertTrue(change.isShowing() && change.findViewById(R.id.btnDialogoCambiaCitaAgendaRechazar).isEnabled());

        server.setRows("Cita", citas);
        click(change.findViewById(R.id.btnDialogoCambiaCitaAgendaRechazar));
        // With appointment 3 restored, rejecting stores Estado 2 on both sides and recolours the
        // row.
        assertEquals(2, server.getRows("Cita").get(2).getInt("Estado"));
        assertEquals(1, TestApp.count("select count(*) from Cita where IdCita=3 and Estado=2"));
        assertEquals("Rechazada", text(row, R.id.lblAgendaExpositoresEstado));
        assertEquals(color(R.color.CitaRechazada), stateColor(row));
    }

    @Test
    public void aCheckTheServerRefusedIsKeptAndUploadedAtTheNextStart() throws Exception {
        Config.TIENE_NETWORKING_CHECK_CITAS = true;
        MainActivity main = bruno("bruno2020");
        AgendaFragment first = page(main, 0);
        RoboMenuItem byCode = new RoboMenuItem(R.id.check_citas_introduce_codigo);
        first.onOptionsItemSelected(byCode);
        // No row has been selected yet.
        assertEquals("Seleccione una cita aceptada", toast());
        tap(list(first, R.id.lvAgendaExpositores), 0);
        eventNextWeek();
        first.onOptionsItemSelected(byCode);
        // The fair has moved a week ahead, so today falls outside it.
        assertEquals("Opción disponible solo durante la feria", toast());
        // With SIMULA_FECHAS set, the option opens even outside the fair dates.
        Config.SIMULA_FECHAS = true;
        Config.password = "lost"; // the server answers "error": the check is kept on the device
        first.onOptionsItemSelected(byCode);
        TestApp.idle();
        type(dialog(), R.id.txtDialogoCheckCitaCodigo, "PKA1001");
        type(dialog(), R.id.txtDialogoCheckCitaNotas, "Sin cobertura");
        click(dialog().findViewById(R.id.btnDialogoCheckCitaAceptar));
        assertEquals("Datos guardados", toast());
        // The server still holds only its original check.
        assertEquals(1, server.getRows("MatchMakingCheck").size());
        assertEquals(1, TestApp.count("select count(*) from MatchMakingCheck where IdCita=1 and Notas='Sin cobertura'"));

        server.getRows("profiles").get(1).put("Password", "bruno&2020");
        linked("bruno@envaseslevante.example", "PKB1002", 1002, "bruno&2020");
        // Relaunching with the password the server now expects uploads the kept check at start.
        TestApp.launch();
        assertEquals(2, server.getRows("MatchMakingCheck").size());
        JSONObject sent = server.getRows("MatchMakingCheck").get(1);
        assertEquals(1, sent.getInt("IdCita"));
        assertEquals("Sin cobertura", sent.getString("Notas"));
        // After the upload, no local check is left with IdMatchmakingCheck 0, and two checks
        // remain on the device.
        assertEquals(0, TestApp.count("select count(*) from MatchMakingCheck where IdMatchmakingCheck=0"));
        assertEquals(2, TestApp.count("select count(*) from MatchMakingCheck"));
    }

    @Test
    public void inNetworkingModeTheBoxAsksForALoginFirstAndLeavesItselfAsItWas() throws Exception {
        Config.AGENDA_EXPOSITORES = true;
        Config.TIENE_NETWORKING = true;
        // The profile gets a password so that the login screen can sign in with it.
        server.putRow("profiles", server.getRows("profiles").get(0).put("Password", "ana&2020"));
        MainActivity main = (MainActivity) TestApp.launch();
        CheckBox box = exhibitorBox(main, 2);
        click(box);
        // Networking mode demands a login first. The box is set back to unchecked, and the login
        // activity opens.
        assertEquals("Inicie sesión en el networking para usar esta opción", toast());
        assertFalse(box.isChecked());
        android.app.Activity login = TestApp.follow(main);
        ((EditText) login.findViewById(R.id.login_email)).setText("ana@pickpack.example");
        ((EditText) login.findViewById(R.id.login_password)).setText("ana&2020");
        ((CheckBox) login.findViewById(R.id.login_recordar_password)).setChecked(true);
        click(login.findViewById(R.id.login_button));
        // After login, follow returns to a new MainActivity, whose card shows the existing
        // appointment as checked.
        main = (MainActivity) TestApp.follow(login);
        box = exhibitorBox(main, 2);
        assertTrue(box.isChecked());
        click(box);
        Dialog cita = dialog();
        assertTrue(cita instanceof CitaDialog && cita.isShowing());
        cita.cancel();
        TestApp.idle();
        // Cancelling a request dialog leaves a box that was already checked still checked.
        assertTrue(box.isChecked());
        eventNextWeek();
        click(box);
        type(dialog(), R.id.txtDialogoAgendaNotas, "Quiero ver el robot");
        click(dialog().findViewById(R.id.btnDialogoAgendaAceptar));
        // With the fair a week ahead, the request goes through.
        assertEquals("Cita solicitada", toast());
    }
}

/*
 * Checks the database side of start-up against StandInServer, beginning each test from
 * TestApp.start(). The first launch creates pickpack10 at version 10 on the device, and later
 * launches reuse that file instead of replacing it. The start sync fills each table from the
 * server. The home refresh then takes only rows with a newer FechaModificacion and replaces the
 * Sector table whole. A SyncEntry can also leave chosen columns empty.
 */
package es.rentador.pickpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;

import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.model.Sector;
import es.rentador.pickpack.server.StandInServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** First run and content sync, from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Its rows are what the local table counts are compared with.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
    }

    @Test
    public void firstRunCopiesTheBundledDatabaseAndLaterStartsReuseIt() throws Exception {
        assertTrue(!RuntimeEnvironment.getApplication().getDatabasePath("pickpack10").exists());
        TestApp.launch();
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("pickpack10").exists());
        assertEquals(10, PickpackDbHelper.database.getVersion());
        PickpackDbHelper.database.execSQL("insert into ExpositorFavorito (IdExpositor) values (2)");

        // Clearing the static handle makes the next launch open the file again; the favourite row
        // still being there shows it was kept, not copied over.
        PickpackDbHelper.database = null;
        TestApp.launch();
        assertEquals(1, TestApp.count("select count(*) from ExpositorFavorito where IdExpositor=2"));
    }

    @Test
    public void startSyncsEveryTableAndTheHomeRefreshTakesOnlyWhatChanged() throws Exception {
        // Row 0 (IdEvent 100) gets a date with an offset suffix; the assertion below shows
        // FechaInicio is stored as the millisecond number alone, 1581499800000.
        server.putRow("Evento", server.getRows("Evento").get(0).put("FechaInicio", "/Date(1581499800000-0500)/"));
        MainActivity main = (MainActivity) TestApp.launch();
        assertEquals(server.getRows("Expositor").size(), TestApp.count("select count(*) from Expositor"));
        assertEquals(server.getRows("Evento").size(), TestApp.count("select count(*) from Evento"));
        assertEquals(1, TestApp.count("select count(*) from Evento where IdEvent=100 and FechaInicio=1581499800000"));
        assertEquals(server.getRows("Sector").size(), TestApp.count("select count(*) from Sector"));
        // IdAgendaOficial comes from the synced App row into Config.app.
        assertEquals(1, Config.app.IdAgendaOficial);

        // A newer exhibitor and a renamed one arrive by the incremental sync; the sector table is
        // replaced whole; an old row changed on the server without a newer date is not fetched.
        JSONObject renamed = server.getRows("Expositor").get(1);
        renamed.put("NombreComercial", "Envases Levante Group").put("FechaModificacion", "/Date(1590000000000)/");
        server.putRow("Expositor", renamed);
        JSONObject added = new JSONObject(renamed.toString()).put("IdExpositor", 9).put("NombreComercial", "Nuevo Expositor");
        server.putRow("Expositor", added);
        // Changed without a newer FechaModificacion, so the refresh must leave its old name in the
        // database.
        JSONObject stale = server.getRows("Expositor").get(2);
        String staleName = stale.getString("NombreComercial");
        server.putRow("Expositor", stale.put("NombreComercial", "Not fetched"));
        List<JSONObject> sectors = server.getRows("Sector");
        // Only the first sector stays on the server; one local row afterwards shows the table was
        // replaced rather than merged.
        server.setRows("Sector", sectors.subList(0, 1));

        main.getSupportFragmentManager().findFragmentById(R.id.container)
                .onOptionsItemSelected(new RoboMenuItem(R.id.inicio_actualiza));
        TestApp.idle();

        assertEquals(server.getRows("Expositor").size(), TestApp.count("select count(*) from Expositor"));
        assertEquals(1, TestApp.count("select count(*) from Expositor where NombreComercial='Envases Levante Group'"));
        assertEquals(1, TestApp.count("select count(*) from Expositor where IdExpositor=9"));
        assertEquals(1, TestApp.count("select count(*) from Expositor where NombreComercial='" + staleName + "'"));
        assertEquals(1, TestApp.count("select count(*) from Sector"));
        assertTrue(TestApp.texts(main.getWindow().getDecorView()).size() > 0);

        // A sync entry may leave out columns, the last one too.
        server.setRows("Sector", sectors);
        // A hand-built Sector entry excluding DescripcionCa, synced after the full sector list is
        // back on the server; every row must end with that column null.
        PickpackDbHelper.SyncEntry entry = new PickpackDbHelper.SyncEntry(new Sector(), "", "", "", true);
        entry.excludedColumns = List.of("DescripcionCa");
        new PickpackDbHelper(main).sync(entry);
        assertEquals(sectors.size(), TestApp.count("select count(*) from Sector where DescripcionCa is null"));
    }
}

package es.rentador.pickpack;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import es.rentador.pickpack.model.App;
import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.server.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app as its users do, against the stand-in server: the server starts once per JVM
 * (before Config reads its URLs from the two system properties), and each test gets its data
 * fresh and Config's settings as the code gives them.
 */
public final class TestApp {

    private static StandInServer server;
    private static final Map<Field, Object> CONFIG = new HashMap<>();
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    /** Call first in each test (@Before). */
    public static StandInServer start() throws Exception {
        if (server == null) {
            server = new StandInServer(0, new File("stubs/server/data"));
            server.start();
            System.setProperty("pickpack.ws_url", server.getBaseUrl() + "/ivent");
            System.setProperty("pickpack.ws_netw_url", server.getBaseUrl() + "/APIC");
            for (Field f : Config.class.getFields())
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
                    CONFIG.put(f, f.get(null) instanceof List ? new ArrayList<>((List<?>) f.get(null)) : f.get(null));
        } else {
            server.reload();
        }
        for (Map.Entry<Field, Object> e : CONFIG.entrySet())
            e.getKey().set(null, e.getValue() instanceof List ? new ArrayList<>((List<?>) e.getValue()) : e.getValue());
        Config.app = new App();
        PickpackDbHelper.database = null;
        // AsyncTasks run their background work at once, on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return server;
    }

    /**
     * The launcher's start: SplashActivity from the MAIN/LAUNCHER intent, the storage permission
     * granted, a touch to skip the wait, then the screen the splash opens, with its start-up run.
     */
    public static Activity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        splash.loaderThread.join(5000);
        return follow(splash);
    }

    /** Builds the activity that the given one started last, and runs it to resumed. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
        CONTROLLERS.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** A rotation: the activity saves its state, goes, and is built again from that state. */
    public static Activity recreate(Activity activity) throws Exception {
        ActivityController<? extends Activity> controller = CONTROLLERS.remove(activity).recreate();
        CONTROLLERS.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Opens a drawer entry by its title, as a tap on its row. */
    public static Fragment open(MainActivity main, String title) throws Exception {
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < Config.opcionesMenu.size(); i++) {
            if (Config.opcionesMenu.get(i).title.equals(title)) {
                shadowOf(drawer).performItemClick(i);
                idle();
                return shown(main);
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /** The screen on show in the main container. */
    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Runs what the main thread has queued, giving background work (images) time to post. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The single number a query on the app's database gives, e.g. a count(*). */
    public static int count(String sql) {
        try (Cursor c = PickpackDbHelper.database.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** The visible texts under a view, in screen order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}

package es.rentador.pickpack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README), not a test: starts the stand-in server, launches the app as the
 * launcher does and lets start-up run, opens the drawer entry titled -Dopen=... if given, then
 * prints what the screen shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        TestApp.start();
        // Leaked-cursor reports would bury the printout.
        dalvik.system.CloseGuard.setEnabled(false);
        Activity activity = TestApp.launch();
        View screen = activity.getWindow().getDecorView();
        if (activity instanceof MainActivity) {
            MainActivity main = (MainActivity) activity;
            System.out.println("Drawer:");
            for (MenuOption option : Config.opcionesMenu)
                System.out.println("  " + "  ".repeat(option.level) + option.title);
            screen = main.findViewById(R.id.container);
            if (System.getProperty("open") != null) {
                TestApp.open(main, System.getProperty("open"));
                // The drawer is shut at once, not slid, before the picture is taken.
                ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
                // An entry that opens a screen of its own (plan, settings) is followed there.
                Intent next = shadowOf(main).peekNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    activity = TestApp.follow(main);
                    screen = activity.getWindow().getDecorView();
                }
            }
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        if (activity instanceof AppCompatActivity)
            System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        else
            System.out.println("Title: " + activity.getTitle());
        for (String text : TestApp.texts(screen))
            System.out.println("  " + text.replace('\n', ' '));

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}

package es.rentador.pickpack;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
        Activity activity = TestApp.launch();
        View screen = activity.getWindow().getDecorView();
        if (activity instanceof MainActivity) {
            MainActivity main = (MainActivity) activity;
            if (System.getProperty("open") != null)
                TestApp.open(main, System.getProperty("open"));
            System.out.println("Drawer:");
            for (MenuOption option : Config.opcionesMenu)
                System.out.println("  " + "  ".repeat(option.level) + option.title);
            screen = main.findViewById(R.id.container);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        if (activity instanceof AppCompatActivity)
            System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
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

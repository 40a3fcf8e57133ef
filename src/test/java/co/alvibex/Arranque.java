/*
 * Reads the launcher activity from the package manager, runs it through the full lifecycle and
 * draws its decor view into a bitmap saved as target/pantalla.png. Dispositivo's @Before has
 * already started the backend and set the battery before this runs. The fixed qualifiers set the
 * screen size, and with it the size of the picture.
 */
package co.alvibex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: opens the activity that the manifest names as launcher, as Android
 * does, on the Robolectric device with the backend stand-in up, and saves a picture of its screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Arranque extends Dispositivo {

    @Test
    @SuppressWarnings("unchecked")
    public void arrancar() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launcher entry, so the unchecked cast holds only
        // while that entry names an Activity.
        Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        View pantalla = Robolectric.buildActivity(clase, launcher).setup().get().getWindow().getDecorView();
        // setup has already laid the window out. For a decor view filling 360 by 640 dp at xhdpi's
        // factor of 2, the bitmap is 720 by 1280 pixels.
        Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(imagen));
        File archivo = new File("target/pantalla.png").getAbsoluteFile();
        // try-with-resources closes the file even when compress throws; the quality value has no
        // effect on PNG.
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Pantalla guardada en " + archivo);
    }
}

/*
 * Walks the profile photo flow up to the camera's answer without using the backend. It registers a
 * media provider, saves a session by hand, grants camera and storage permissions, opens the photo
 * dialog and chooses to take a picture. The camera intent that was started is answered with
 * RESULT_OK and no data, and the stored photo path must stay empty.
 */
package co.alvibex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import co.alvibex.Actividades.PerfilActivity;
import co.alvibex.Utils.DatosSharePreferens;

/**
 * The camera's answer on native graphics, where a missing file decodes to nothing; the legacy ones
 * make a blank picture of any path. It needs no backend, whose port the other tests' sandbox holds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CamaraTest {

    @Test
    public void aCaptureThatWroteNoFileChangesNothing() {
        // PerfilTest.Medios is created under the "media" authority, the one MediaStore content
        // URIs use, so the activity's media calls reach it.
        Robolectric.buildContentProvider(PerfilTest.Medios.class).create("media");
        Application app = RuntimeEnvironment.getApplication();
        DatosSharePreferens preferens = new DatosSharePreferens(app);
        // The arguments follow the order Dispositivo.sesion uses: id, base_datos, tipo, activo,
        // token and mensajero_id, which makes 7 the courier id.
        preferens.GuardarSession("1", "bogota", "mensajero", "1", "sesion", "7");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PerfilActivity perfil = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        perfil.findViewById(R.id.foto_mensajero).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_tomar_foto).performClick();
        Intent camara = shadowOf(perfil).getNextStartedActivity();
        // Success with a null data intent mimics a camera that reported success but wrote nothing.
        shadowOf(perfil).receiveResult(camara, Activity.RESULT_OK, null);
        assertEquals("", preferens.getFotoPath());
    }
}

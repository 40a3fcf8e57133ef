/*
 * A base for tests that act as the seeded courier of bogota with id 7. It logs that courier in and
 * reads values under the courier's node. It also opens settings through the home menu, answers
 * runtime permission prompts, and checks that an intent targets the tracking service. Tests call
 * ana() first, so the session exists before any screen or service that reads it is built.
 */
package co.alvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import co.alvibex.Actividades.AjustesActivity;
import co.alvibex.Actividades.HomeActivity;
import co.alvibex.Servicios.LocalizacionService;
import co.alvibex.Utils.DatosSharePreferens;

/** The seeded courier Ana (bogota, mensajero 7): her session, node and settings. */
public abstract class Mensajero extends Dispositivo {

    protected DatosSharePreferens ana() throws Exception {
        return sesion("ana@courier.example", "ana123");
    }

    /** The value under Ana's node, e.g. "geo/lat"; null where there is none. */
    protected Object nodo(String ruta) {
        // Paths are relative to the courier's node, so nodo("geo") returns the whole geo child and
        // is null once tracking removes it.
        return valor("bogota/mensajero/7/" + ruta);
    }

    /** Opens settings from the home menu; home finishes on the way. */
    protected AjustesActivity ajustes() throws Exception {
        HomeActivity home = abrirHome();
        shadowOf(home).clickMenuItem(R.id.id_menu_ajustes);
        assertTrue(home.isFinishing());
        return Robolectric.buildActivity(AjustesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Answers the activity's last permission request as the user does. */
    protected void responder(Activity actividad, String permiso, int resultado) {
        ShadowActivity.PermissionsRequest pedido = shadowOf(actividad).getLastRequestedPermission();
        // Only the first requested permission is checked, so the activity must ask for one
        // permission per prompt, and the result array holds just that one answer.
        assertEquals(permiso, pedido.requestedPermissions[0]);
        if (resultado == PackageManager.PERMISSION_GRANTED) {
            // The grant is recorded before the callback runs, so code that checks the permission
            // again inside onRequestPermissionsResult sees it. A denial leaves the permission as
            // it was.
            shadowOf(app).grantPermissions(permiso);
        }
        actividad.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{resultado});
    }

    /** The intent is for the tracking service. */
    protected void rastreo(Intent intent) {
        assertEquals(LocalizacionService.class.getName(), intent.getComponent().getClassName());
    }
}

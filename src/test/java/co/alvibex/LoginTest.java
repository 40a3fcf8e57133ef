package co.alvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import co.alvibex.Actividades.HomeActivity;
import co.alvibex.Actividades.LoginActivity;
import co.alvibex.Utils.DatosSharePreferens;

public class LoginTest extends Dispositivo {

    private LoginActivity abrir() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    private void ingresar(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.etxt_correo)).setText(email);
        ((EditText) login.findViewById(R.id.etxt_contrasena)).setText(password);
        login.findViewById(R.id.btn_ingresar).performClick();
    }

    @Test
    public void courierLogsInAndHomeOpens() throws Exception {
        final LoginActivity login = abrir();
        ingresar(login, "ana@courier.example", "ana123");
        esperar(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
        DatosSharePreferens preferens = new DatosSharePreferens(app);
        assertTrue(preferens.getSession());
        assertEquals("7", preferens.getMensajero_id());
        assertTrue(login.isFinishing());
    }
}

/*
 * Exercises the login screen against the seeded backend. LoginActivity is launched as the launcher
 * would launch it, the email and password fields are filled and the button is clicked. The test
 * then waits until the progress bar is gone or the screen finishes. A success must save the
 * session and courier id and move to HomeActivity. Wrong passwords, non-courier accounts, empty
 * fields and a token replaced by a later login each must show their message and leave the stored
 * session as the test expects.
 */
package co.alvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.alvibex.Actividades.HomeActivity;
import co.alvibex.Actividades.LoginActivity;
import co.alvibex.Utils.DatosSharePreferens;

public class LoginTest extends Dispositivo {

    private LoginActivity abrir() {
        // The launch intent gives LoginActivity the same intent a tap on the app's icon would
        // deliver.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    private void ingresar(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.etxt_correo)).setText(email);
        ((EditText) login.findViewById(R.id.etxt_contrasena)).setText(password);
        // The click returns before the backend answers, so each caller follows it with respuesta
        // before checking any outcome.
        login.findViewById(R.id.btn_ingresar).performClick();
    }

    /** Waits for the backend's answer, which hides the progress bar or leaves the screen. */
    private void respuesta(LoginActivity login) throws Exception {
        // Either condition ends the wait: a success finishes the screen, while a failure only
        // hides the progress bar. Waiting on one alone would hang on the other.
        esperar(() -> login.isFinishing() || login.findViewById(R.id.progress_login).getVisibility() == View.GONE);
    }

    @Test
    public void courierLogsInAndHomeOpens() throws Exception {
        LoginActivity login = abrir();
        ingresar(login, "ana@courier.example", "ana123");
        respuesta(login);
        assertEquals(HomeActivity.class.getName(), siguiente(login));
        DatosSharePreferens preferens = new DatosSharePreferens(app);
        assertTrue(preferens.getSession());
        // The stored courier id is 7, the same id used in the node paths of the other tests.
        assertEquals("7", preferens.getMensajero_id());
    }

    @Test
    public void savedSessionSkipsTheForm() throws Exception {
        // With a session saved before the screen opens, login finishes at once and goes to home
        // without any click.
        sesion("luis@courier.example", "luis123");
        LoginActivity login = abrir();
        assertTrue(login.isFinishing());
        assertEquals(HomeActivity.class.getName(), siguiente(login));
    }

    @Test
    public void formFlagsEmptyFieldsAndOffersPasswordHelp() {
        LoginActivity login = abrir();
        EditText correo = login.findViewById(R.id.etxt_correo);
        EditText contrasena = login.findViewById(R.id.etxt_contrasena);
        ingresar(login, "", "ana123");
        // Each empty field is flagged on its own EditText, so an empty email is reported even when
        // a password is present.
        assertEquals("Ingrese un correo", correo.getError().toString());
        ingresar(login, "ana@courier.example", "");
        assertEquals("Ingrese una contraseña", contrasena.getError().toString());
        // The form stays visible after a refused submission.
        assertEquals(View.VISIBLE, login.findViewById(R.id.id_linear_login).getVisibility());

        login.findViewById(R.id.txt_olvidar_login).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = abrir();
        ingresar(login, "ana@courier.example", "otra");
        respuesta(login);
        assertEquals("Correo o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A rejected password leaves no session saved, and the screen stays open for another try.
        assertFalse(new DatosSharePreferens(app).getSession());
    }

    @Test
    public void nonCourierAccountIsRefusedAndNothingSaved() throws Exception {
        LoginActivity login = abrir();
        ingresar(login, "admin@courier.example", "admin123");
        respuesta(login);
        assertEquals("Inicie sesion con una cuenta de mensajero", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // The refused account leaves the saved token empty, so nothing from the answer is kept.
        assertEquals("", new DatosSharePreferens(app).getToken());
    }

    @Test
    public void tokenEndedByALaterLoginTakesTheCourierBackToLogin() throws Exception {
        DatosSharePreferens preferens = sesion("ana@courier.example", "ana123");
        // The second login with the same account makes the backend issue a new token, so the one
        // saved by sesion is stale.
        login("ana@courier.example", "ana123");
        HomeActivity home = abrirHome();
        // Changing the base is used only as a backend call that carries the stale token;
        // confirming the dialog sends it.
        shadowOf(home).clickMenuItem(R.id.id_menu_cambiar_base);
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rejected token clears the session and the saved courier state, shows the
        // other-device message and returns to LoginActivity.
        esperar(() -> !preferens.getSession());
        assertEquals("Error de sesion, usuario ha iniciado sesion en otro dispositivo", ShadowToast.getTextOfLatestToast());
        assertEquals("", preferens.getEstadoMensajero());
        assertEquals(LoginActivity.class.getName(), siguiente(home));
    }
}

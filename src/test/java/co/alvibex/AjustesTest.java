/*
 * Drives the settings screen, the history screen and the headset receiver under Robolectric. Each
 * test starts from a logged-in courier set up by the Mensajero base class. It then clicks real
 * views and checks preferences, toasts, dialogs and the intents the activities started.
 * ServidorApi.fallar(500) makes the backend answer with an error and fallar(200) lets it succeed
 * again, so the logout test runs the failing path before the successful one on the same screen.
 */
package co.alvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import co.alvibex.Actividades.AjustesActivity;
import co.alvibex.Actividades.HistorialServiciosActivity;
import co.alvibex.Actividades.HomeActivity;
import co.alvibex.Actividades.LoginActivity;
import co.alvibex.Actividades.NotificacionDetalle;
import co.alvibex.Servicios.NotificacionesService;
import co.alvibex.Utils.DatosSharePreferens;
import example.courier.api.ServidorApi;

public class AjustesTest extends Mensajero {

    @Test
    public void voiceModeIsShownCheckedAndSavedAndUpOrBackGoHome() throws Exception {
        DatosSharePreferens preferens = ana();
        // Starting from "off" makes both the preselected radio button and the later change
        // observable.
        preferens.setDatosTextToSpeak("off");
        AjustesActivity ajustes = ajustes();
        TextView modo = ajustes.findViewById(R.id.txt_content_texto_voz);
        assertEquals("No reproducir texto a voz", modo.getText().toString());

        ajustes.findViewById(R.id.btn_text_to_speak).performClick();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialogo.findViewById(R.id.id_radio_texto_voz_off)).isChecked());
        dialogo.findViewById(R.id.id_btn_texto_voz_audifonos).performClick();
        // Picking an option both saves it and closes the dialog; there is no separate accept
        // button.
        assertFalse(dialogo.isShowing());
        assertEquals("audifonos", preferens.getDatosTextToSpeak());
        assertEquals("Reproducir voz solo con audifonos", modo.getText().toString());

        // Each call to siguiente consumes the intent it reads, so the second check sees only the
        // intent started by the back key, not the one from up.
        shadowOf(ajustes).clickMenuItem(android.R.id.home);
        assertEquals(HomeActivity.class.getName(), siguiente(ajustes));
        ajustes.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(HomeActivity.class.getName(), siguiente(ajustes));
        assertTrue(ajustes.isFinishing());
    }

    @Test
    public void failedLogoutKeepsTheSessionAndLogoutClearsItStopsTrackingAndOpensLogin() throws Exception {
        DatosSharePreferens preferens = ana();
        AjustesActivity ajustes = ajustes();
        // With status 500 the session must survive: the error toast appears, the last dialog is
        // closed and getSession stays true.
        ServidorApi.fallar(500);
        ajustes.findViewById(R.id.btn_cerrar_sesion).performClick();
        esperar(() -> "Error al cerrar sesion, intentelo nuevamente".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(preferens.getSession());

        ServidorApi.fallar(200);
        ajustes.findViewById(R.id.btn_cerrar_sesion).performClick();
        // A successful logout clears the saved courier data, so the full name reads back as empty
        // text.
        esperar(() -> !preferens.getSession());
        assertEquals("", preferens.getNombreCompletoMensajero());
        // The service that logout stopped is handed to rastreo from Mensajero for its own checks.
        rastreo(shadowOf(app).getNextStoppedService());
        assertEquals(LoginActivity.class.getName(), siguiente(ajustes));
    }

    @Test
    public void historyScreenOpensItsLayout() {
        Intent explicito = new Intent(app, HistorialServiciosActivity.class);
        Activity historial = Robolectric.buildActivity(HistorialServiciosActivity.class, explicito).setup().get();
        // The title is read as the first child of the content view, so this check depends on the
        // order of views in the layout.
        TextView titulo = (TextView) ((ViewGroup) shadowOf(historial).getContentView()).getChildAt(0);
        assertEquals("Historial de servicios", titulo.getText().toString());
    }

    /**
     * Sends the headset broadcast with state 1 for plugged or 0 for unplugged. It then idles the
     * main looper so the registered receiver runs before the asserts.
     */
    private void audifonos(int estado) {
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", estado));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headsetPlugAndUnplugAreStoredWhileAnOfferIsShown() throws Exception {
        DatosSharePreferens preferens = ana();
        // A type 1 message with service 101 makes the messaging service start the offer screen.
        // That screen is built from the started intent, and the headset broadcasts below are
        // handled while it is up.
        Robolectric.buildService(NotificacionesService.class).create().get()
                .onMessageReceived(new RemoteMessage(Map.of("tipo", "1", "servicio", "{\"id\":101}")));
        Robolectric.buildActivity(NotificacionDetalle.class, shadowOf(app).getNextStartedActivity()).setup();
        audifonos(1);
        assertTrue(preferens.getDatosAudifonos(app));
        // startsWith allows the toast to carry more text after the fixed prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Auriculares conectados"));
        audifonos(0);
        assertFalse(preferens.getDatosAudifonos(app));
    }
}

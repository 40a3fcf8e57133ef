/*
 * Feeds push messages straight into NotificacionesService.onMessageReceived and follows what the
 * courier sees and how the day's lists under bogota/servicio/HOY change. A tipo of "1" opens the
 * NotificacionDetalle offer screen, which shows the client, phone, cost and addresses, vibrates,
 * and speaks according to the saved speech setting. For a service already assigned to the courier,
 * the screen also starts AccionServicios, whose timer frees the service after thirty seconds.
 * Accepting keeps or puts the service in the courier's M7 list, while cancelling or timing out
 * moves it back to L. A tipo of "2" posts a cancellation notification. Time advances only by
 * idling the paused main looper.
 */
package co.alvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import co.alvibex.Actividades.HomeActivity;
import co.alvibex.Actividades.NotificacionDetalle;
import co.alvibex.Servicios.AccionServicios;
import co.alvibex.Servicios.NotificacionesService;

/** Push messages as the host hands them to NotificacionesService, and what the courier sees. */
public class NotificacionesTest extends Dispositivo {

    /**
     * An offer already assigned to courier 7, written with single quotes; recibir swaps them for
     * double quotes before sending.
     */
    private static final String ASIGNADO = "{'id':201,'cliente_nombre':'Floristería Rosa','cliente_telefono':'3012223344',"
            + "'costo':'12000','mensajero_id':'7','detalle':[{'descripcion':'Entregar ramo de flores',"
            + "'json_direccion':'Calle 72 # 10-07','json_localizacion':'','tipo':'Entrega'}]}";
    /**
     * The toast text expected whenever service 201 is freed, whether by the cancel button or by
     * the timer.
     */
    private static final String LIBERADO = "Alvibex: El Servicio 201 a quedado libre";

    private void recibir(String tipo, String servicio) {
        Map<String, String> data = new HashMap<>();
        data.put("tipo", tipo);
        // JSON needs double quotes. Because every apostrophe is replaced, test payloads cannot
        // contain a literal one.
        data.put("servicio", servicio.replace('\'', '"'));
        Robolectric.buildService(NotificacionesService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /** Hands a new-service push to the app and opens the screen it started. */
    private NotificacionDetalle ofrecer(String servicio) {
        recibir("1", servicio);
        // Robolectric records started activities without launching them, so the offer screen is
        // built from the recorded intent.
        return Robolectric.buildActivity(NotificacionDetalle.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** The speech engine created last, once it reports ready as the device's engine does. */
    private ShadowTextToSpeech voz() {
        ShadowTextToSpeech voz = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // SUCCESS is reported by hand. Until then the app's init listener has not run, and speech
        // that waits for it is missing from the spoken list.
        voz.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return voz;
    }

    /** Runs the service the offer screen started, as Android would. */
    private ServiceController<AccionServicios> temporizador() {
        // The start id 1 here differs from the id 2 that the repeated-offer test sends to the same
        // service.
        return Robolectric.buildService(AccionServicios.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private void pasar(int segundos) {
        // Advances the paused looper's clock and runs every delayed task that falls due. For
        // example, pasar(29) followed by pasar(1) crosses a 30-second timeout exactly on the
        // second call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
    }

    private void toast(String texto) throws Exception {
        esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
    }

    private DatabaseReference dia() {
        return arbol("bogota/servicio/HOY");
    }

    private DataSnapshot nodo(String lista, String id) {
        // The task's result is read at once, without waiting on it.
        return dia().child(lista).child(id).get().getResult();
    }

    private String texto(NotificacionDetalle oferta, int id) {
        return ((TextView) oferta.findViewById(id)).getText().toString();
    }

    private void audifonos(int estado) {
        // Sticky, so the state, 1 for plugged and 0 for unplugged, also reaches receivers
        // registered after it, such as the offer screen's.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", estado));
    }

    @Test
    public void freeServicePushIsShownSpokenAndAcceptedAtTheBackend() throws Exception {
        // The vocinas setting makes the offer speak aloud.
        sesion("ana@courier.example", "ana123").setDatosTextToSpeak("vocinas");
        NotificacionDetalle oferta = ofrecer("{'id':101,'cliente_nombre':'Panadería La Espiga','cliente_telefono':'3104567890',"
                + "'costo':'8500','mensajero_id':null,'detalle':[{'descripcion':'Recoger dos cajas de pan','json_direccion':"
                + "'Carrera 7 # 60-15','json_localizacion':'','tipo':'Recogida'},{'descripcion':'Entregar en recepción',"
                + "'json_direccion':'Calle 100 # 15-20','json_localizacion':'','tipo':'Entrega'}]}");
        assertTrue((oferta.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertEquals("Panadería La Espiga", texto(oferta, R.id.cliente_detalle));
        assertEquals("3104567890", texto(oferta, R.id.cliente_telefono));
        // The cost is shown with a dollar sign in front, so 8500 becomes "$8500".
        assertEquals("$8500", texto(oferta, R.id.costo_detalle));
        ListView direcciones = oferta.findViewById(R.id.list_direccion);
        assertEquals(2, direcciones.getCount());
        assertEquals("Carrera 7 # 60-15", ((TextView) direcciones.getAdapter().getView(0, null, direcciones).findViewById(R.id.direccion)).getText());
        // Because mensajero_id is null the service is free: there is no cancel button and no timer
        // service.
        assertEquals(View.GONE, oferta.findViewById(R.id.btn_cancelar_detalle).getVisibility());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        ShadowTextToSpeech voz = voz();
        // With two stops, the spoken address and description are those of the last one, the
        // delivery.
        assertEquals(Arrays.asList("Tienes un nuevo servicio", "dirección Calle 100 # 15-20", "descripción Entregar en recepción"),
                voz.getSpokenTextList());

        oferta.findViewById(R.id.btn_aceptar_detalle).performClick();
        toast("Servicio asignado con exito");
        // Acceptance moves service 101 from the free list L into M7 and writes courier id 7 into
        // it.
        assertEquals("7", nodo("M7", "101").child("mensajero_id").getValue());
        assertFalse(nodo("L", "101").exists());
        assertEquals("servicio aceptado", voz.getLastSpokenText());
        // The screen closes and opens home about three seconds after the acceptance, not at once.
        pasar(3);
        assertTrue(oferta.isFinishing());
        assertEquals(HomeActivity.class.getName(), siguiente(oferta));
    }

    @Test
    public void assignedServicePushCanBeCancelledAtTheBackend() throws Exception {
        sesion("ana@courier.example", "ana123").setDatosTextToSpeak("off");
        NotificacionDetalle oferta = ofrecer(ASIGNADO);
        // An assigned offer starts the timer service, carrying the service id as the id extra.
        assertEquals("201", shadowOf(app).getNextStartedService().getStringExtra("id"));
        // With the off setting, nothing is spoken even after the engine reports ready.
        assertTrue(voz().getSpokenTextList().isEmpty());

        oferta.findViewById(R.id.btn_cancelar_detalle).performClick();
        toast(LIBERADO);
        assertTrue(nodo("L", "201").exists());
        assertFalse(nodo("M7", "201").exists());
        // Eight seconds after the release, the timer service has been stopped and home has been
        // opened.
        pasar(8);
        assertEquals(AccionServicios.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), siguiente(oferta));
    }

    @Test
    public void aRepeatedOfferThatIsAcceptedIsNotCancelledByTheFirstTimer() throws Exception {
        sesion("ana@courier.example", "ana123").setDatosTextToSpeak("off");
        ofrecer(ASIGNADO);
        ServiceController<AccionServicios> servicio = temporizador();
        // The first timer has run ten of its thirty seconds when the same offer arrives again.
        pasar(10);
        NotificacionDetalle oferta = ofrecer(ASIGNADO);
        // The repeat reaches the same running service as a second command. Once the repeat is
        // accepted, the first countdown must not free the service.
        servicio.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        oferta.findViewById(R.id.btn_aceptar_detalle).performClick();
        assertEquals(AccionServicios.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        servicio.destroy();
        // Thirty seconds covers the first timer's remaining twenty and a full second one. The
        // sleep gives backend writes made off the main looper time to land before the check.
        pasar(30);
        Thread.sleep(2000);
        assertTrue(nodo("M7", "201").exists());
    }

    @Test
    public void unansweredAssignedServiceIsCancelledAfterThirtySeconds() throws Exception {
        sesion("ana@courier.example", "ana123");
        ofrecer(ASIGNADO);
        temporizador();
        ShadowTextToSpeech voz = voz();
        // At 29 seconds the service is still assigned; the thirtieth second frees it to L and
        // speaks the release.
        pasar(29);
        assertTrue(nodo("M7", "201").exists());
        pasar(1);
        toast(LIBERADO);
        assertTrue(nodo("L", "201").exists());
        assertEquals("El Servicio 201 a quedado libre", voz.getLastSpokenText());
        pasar(8);
        assertEquals(AccionServicios.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home opens with the task cleared, so the offer screen is not left behind it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void cancelledServicePushPostsANotificationThatOpensHomeAndSpeaks() {
        // A cancellation push only needs the id; no offer screen is opened.
        recibir("2", "{'id':201}");
        assertEquals(Arrays.asList("El servicio 201 a sido cancelado"), voz().getSpokenTextList());
        // The notification is posted under the service id, 201.
        Notification aviso = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(201);
        assertEquals("Servicio cancelado", aviso.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("El servicio #201 fue cancelado", aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(HomeActivity.class.getName(), shadowOf(aviso.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushWithoutTipoIsIgnoredAndOfferWithNullsShowsAndSpeaksTheFallbacks() {
        // A push without tipo starts no screen.
        Robolectric.buildService(NotificacionesService.class).create().get().onMessageReceived(new RemoteMessage(new HashMap<>()));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Null values fall back to placeholder texts and "$0". With no detalle the list is empty,
        // and the speech uses the fallback address and description.
        NotificacionDetalle oferta = ofrecer("{'cliente_nombre':null,'costo':null,'mensajero_id':null}");
        assertEquals("Servicio sin cliente", texto(oferta, R.id.cliente_detalle));
        assertEquals("Cliente sin telefono", texto(oferta, R.id.cliente_telefono));
        assertEquals("$0", texto(oferta, R.id.costo_detalle));
        assertEquals(0, ((ListView) oferta.findViewById(R.id.list_direccion)).getCount());
        assertEquals(View.GONE, oferta.findViewById(R.id.btn_cancelar_detalle).getVisibility());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(Arrays.asList("Tienes un nuevo servicio", "dirección Servicio sin direccion", "descripción Servicio sin descripcion"),
                voz().getSpokenTextList());
    }

    @Test
    public void serviceTakenByAnotherCourierIsAnnouncedAndTheScreenCloses() throws Exception {
        sesion("ana@courier.example", "ana123").setDatosTextToSpeak("audifonos");
        // Service 102 is moved from the free list into another courier's M8 list before the offer,
        // so the acceptance below finds it taken.
        dia().child("M8").child("102").setValue(nodo("L", "102").getValue());
        dia().child("L").child("102").removeValue();
        // Plugging the headset is what lets audifonos mode speak the offer.
        audifonos(1);
        NotificacionDetalle oferta = ofrecer("{'id':102,'cliente_nombre':'Farmacia Central','mensajero_id':null}");
        ShadowTextToSpeech voz = voz();
        assertEquals("Tienes un nuevo servicio", voz.getSpokenTextList().get(0));

        // In audifonos mode, a headset-hook key press answers the offer, just as the accept button
        // does.
        oferta.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        toast("El servicio ya a sido asignado a otro mensajero");
        assertEquals("El servicio ya a sido asignado a otro mensajero", voz.getLastSpokenText());
        assertTrue(nodo("M8", "102").exists());
        pasar(3);
        assertTrue(oferta.isFinishing());
        // A taken service closes the screen without starting home, unlike a successful acceptance.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void headsetModeWithoutHeadsetStillAcceptsLocallyAndCancelsOnTimeout() throws Exception {
        sesion("ana@courier.example", "ana123").setDatosTextToSpeak("audifonos");
        // In audifonos mode with the headset unplugged, the offer is not spoken.
        audifonos(0);
        NotificacionDetalle oferta = ofrecer(ASIGNADO);
        ServiceController<AccionServicios> servicio = temporizador();
        assertTrue(voz().getSpokenTextList().isEmpty());

        // Accepting still stops the timer and returns home, and the assignment in M7 survives the
        // next thirty seconds.
        oferta.findViewById(R.id.btn_aceptar_detalle).performClick();
        pasar(3);
        assertEquals(AccionServicios.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), siguiente(oferta));
        servicio.destroy();
        pasar(30);
        assertTrue(nodo("M7", "201").exists());

        // A second offer left unanswered is freed after thirty seconds, so the timer does not
        // depend on the headset.
        ofrecer(ASIGNADO);
        temporizador();
        pasar(30);
        toast(LIBERADO);
        assertTrue(nodo("L", "201").exists());
    }
}

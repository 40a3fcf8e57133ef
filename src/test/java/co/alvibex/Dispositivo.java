/*
 * Base class for the Robolectric tests. Before each test it takes the application, drops cached
 * Firebase apps, starts ServidorApi and posts a charged battery. A typical test then logs in with
 * sesion, opens home with abrirHome, changes database nodes through arbol and waits with esperar
 * until the screens catch up. siguiente and dialogo read what the last action started or showed.
 * Because the backend's and Firebase's answers arrive on other threads and are delivered to the
 * main looper, an assert without esperar would run before they land.
 */
package co.alvibex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import co.alvibex.Actividades.HomeActivity;
import co.alvibex.Conexion.RestApi.InterfaceDatos;
import co.alvibex.Modelo.RestModelo;
import co.alvibex.Utils.DatosSharePreferens;
import co.alvibex.Utils.ObtenerFecha;
import example.courier.api.ServidorApi;
import org.json.JSONObject;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The device as a phone gives it to the app: a charged battery, the backend stand-in with its
 * seed, and a fresh Firebase client. Tests wait for the backend's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Dispositivo {

    protected Application app;

    @Before
    public void encender() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Firebase apps are held for the whole process, so without this a test would reuse the
        // Firebase client of the previous test.
        FirebaseApp.clearInstancesForTest();
        // Started before any activity is built, so the first request from the app already finds it
        // listening.
        ServidorApi.iniciar();
        bateria(80);
    }

    protected void bateria(int nivel) {
        // Sticky, so a receiver registered later still gets the last level straight away; 80 over
        // a scale of 100 reads as 80%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, nivel).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive there. */
    protected void esperar(Callable<Boolean> condicion) throws Exception {
        // Ten seconds from now; a condition still false after that fails the test with "timed
        // out".
        long limite = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before each check, so callbacks already posted are delivered
            // even when the condition turns true on the first pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < limite);
            // The short sleep gives network and database threads time to post their results before
            // the next idle.
            Thread.sleep(20);
        }
    }

    /** The tree at the path, HOY standing for today's node, as the backend and the app see it. */
    protected DatabaseReference arbol(String ruta) {
        // For example, "bogota/servicio/HOY/L" becomes today's L node under bogota/servicio;
        // replace changes every HOY in the path, not only the first.
        return FirebaseDatabase.getInstance().getReference().child(ruta.replace("HOY", ObtenerFecha.getFecha()));
    }

    /** The value at the path now; null where there is none. */
    protected Object valor(String ruta) {
        // The Task's result is read straight away, with no wait on the main looper.
        return arbol(ruta).get().getResult().getValue();
    }

    /** Opens home as after login, with location allowed, once the courier's data is copied. */
    protected HomeActivity abrirHome() throws Exception {
        // Both location permissions are granted before the activity is built, so home does not
        // stop to ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DatosSharePreferens preferens = new DatosSharePreferens(app);
        // estado stays empty until home has copied the courier's data, so a non-empty value marks
        // that copy as done.
        esperar(() -> !preferens.getEstadoMensajero().isEmpty());
        return home;
    }

    /** The class of the next activity that this one started. */
    protected String siguiente(Activity actividad) {
        // getNextStartedActivity removes the intent it returns, so two calls report two different
        // starts. With none pending, the result is null and this line throws.
        return shadowOf(actividad).getNextStartedActivity().getComponent().getClassName();
    }

    /** The dialog shown last. */
    protected AlertDialog dialogo() {
        // Null when no dialog has been shown yet; the cast fails for a dialog that is not a
        // support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Logs the account in at the backend, as from another device, and gives the session's data. */
    protected JSONObject login(String email, String password) throws Exception {
        // A Retrofit client of its own calls postLogin directly, outside the app's connection
        // code, and sends the third argument empty.
        RestModelo modelo = new Retrofit.Builder().baseUrl("https://app.courier.example")
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(InterfaceDatos.class).postLogin(email, password, "").execute().body();
        // The answer's data field is JSON text, so it is parsed a second time here.
        return new JSONObject(modelo.getData());
    }

    /** Logs the account in at the backend and saves the session as LoginActivity does. */
    protected DatosSharePreferens sesion(String email, String password) throws Exception {
        JSONObject data = login(email, password);
        DatosSharePreferens preferens = new DatosSharePreferens(app);
        // GuardarSession takes the fields in this order; CamaraTest fills them in the same order
        // by hand.
        preferens.GuardarSession(data.getString("id"), data.getString("base_datos"), data.getString("tipo"),
                data.getString("activo"), data.getString("token"), data.getString("mensajero_id"));
        return preferens;
    }
}

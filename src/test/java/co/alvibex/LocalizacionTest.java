/*
 * Drives the courier's location tracking under Robolectric. The home screen, boot broadcasts and
 * battery broadcasts start LocalizacionService, and a simulated GPS fix is written under the
 * courier's node. Switching the GPS provider off, or the battery falling to 15, turns the node's
 * estado into OffGps and removes geo. Every helper works on the one application LocationManager
 * shadow and on the paused main looper. A test must therefore log in and grant location
 * permissions before tracking starts, and must idle the looper after each broadcast so receivers
 * run before it checks started services.
 */
package co.alvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import co.alvibex.Actividades.HomeActivity;
import co.alvibex.Servicios.LocalizacionService;
import co.alvibex.Utils.DatosSharePreferens;

public class LocalizacionTest extends Mensajero {

    /**
     * The application's LocationManager is a single system service, so every call reaches the same
     * shadow. Providers toggled through it are seen by whatever listener the tracking code
     * registered.
     */
    private ShadowLocationManager gps() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private void ubicar(double lat, double lng) {
        Location fijo = new Location(LocationManager.GPS_PROVIDER);
        fijo.setLatitude(lat);
        fijo.setLongitude(lng);
        // The fix is pushed through the shadow rather than a real provider, so it only reaches
        // code that has already registered with this manager.
        gps().simulateLocation(fijo);
    }

    private void difundir(String accion) {
        app.sendBroadcast(new Intent(accion));
        // Receivers run on the main looper, which Robolectric holds paused. Idling it here makes
        // them finish before the caller looks for a started or stopped service.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedHomeWritesEachFixAndFollowsTheGps() throws Exception {
        DatosSharePreferens preferens = ana();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Coarse location is granted directly, while fine location is granted through the answer
        // to home's prompt. That makes the grant callback the step that starts tracking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        responder(home, Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
        // Only the target of the started intent is checked here; the service is not built in this
        // test.
        rastreo(shadowOf(app).getNextStartedService());

        ubicar(4.6097, -74.0817);
        // The node keeps the coordinates as text with the same digits as the fix, so they are
        // compared as strings.
        esperar(() -> "4.6097".equals(nodo("geo/lat")));
        assertEquals("-74.0817", nodo("geo/lng"));

        // The local state must first read Disponible, so the OffGps seen next is a change made by
        // the provider toggle.
        esperar(() -> "Disponible".equals(preferens.getEstadoMensajero()));
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        esperar(() -> "OffGps".equals(nodo("estado")));
        // Turning GPS off removes the whole geo child, not just its values.
        assertNull(nodo("geo"));
        esperar(() -> "OffGps".equals(preferens.getEstadoMensajero()));
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        esperar(() -> "Disponible".equals(nodo("estado")));
    }

    @Test
    public void bootStartsTrackingOnlyWithASavedSession() throws Exception {
        // Without a saved session, neither boot nor battery-okay may start anything.
        difundir(Intent.ACTION_BOOT_COMPLETED);
        difundir(Intent.ACTION_BATTERY_OKAY);
        assertNull(shadowOf(app).getNextStartedService());

        ana();
        // The permissions are granted beforehand because boot has no screen on which to ask.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        difundir(Intent.ACTION_BOOT_COMPLETED);
        Intent servicio = shadowOf(app).getNextStartedService();
        rastreo(servicio);
        // Robolectric records started services without running them, so the service is created and
        // started with the boot intent before the fix is fed.
        Robolectric.buildService(LocalizacionService.class, servicio).create().startCommand(0, 1);
        ubicar(4.7025, -74.0421);
        esperar(() -> "4.7025".equals(nodo("geo/lat")));
    }

    @Test
    public void trackingSeesTheGpsTurnOffAlsoWhileNetworkLocationIsOn() throws Exception {
        DatosSharePreferens preferens = ana();
        // Network location is on, so only the GPS toggle below decides the outcome, not the
        // absence of any provider.
        gps().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        esperar(() -> "Disponible".equals(preferens.getEstadoMensajero()));
        // Home is destroyed and the service is only created, so the OffGps change must come from
        // the service itself.
        home.destroy();
        Robolectric.buildService(LocalizacionService.class, shadowOf(app).getNextStartedService()).create();

        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        esperar(() -> "OffGps".equals(nodo("estado")));
    }

    @Test
    public void batteryAtFifteenPostsOffGpsAndAboveItTracks() throws Exception {
        DatosSharePreferens preferens = ana();
        abrirHome();
        // Services started by the first home are cleared, so the null check below only concerns
        // the home opened at battery 15.
        shadowOf(app).clearStartedServices();
        // At 15 the home screen refuses: it shows a toast, writes OffGps and starts no service. At
        // 16, battery-okay starts tracking.
        bateria(15);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("AlviBex: no se puede obtener la ubicación, nivel de bateria bajo.", ShadowToast.getTextOfLatestToast());
        esperar(() -> "OffGps".equals(nodo("estado")));
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(home.get()).clickMenuItem(R.id.id_menu_ajustes);
        home.destroy();

        bateria(16);
        difundir(Intent.ACTION_BATTERY_OKAY);
        rastreo(shadowOf(app).getNextStartedService());

        // The node gets a state and a geo value back, so the battery-low broadcast has something
        // to clear.
        arbol("bogota/mensajero/7/estado").setValue("Disponible");
        arbol("bogota/mensajero/7/geo/lat").setValue("4.6");
        esperar(() -> "Disponible".equals(preferens.getEstadoMensajero()));
        bateria(15);
        difundir(Intent.ACTION_BATTERY_LOW);
        // At 15, battery-low stops the tracking service instead of starting one.
        rastreo(shadowOf(app).getNextStoppedService());
        esperar(() -> "OffGps".equals(nodo("estado")));
        assertNull(nodo("geo"));
    }
}

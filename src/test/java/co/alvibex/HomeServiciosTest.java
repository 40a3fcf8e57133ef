/*
 * Runs home and the service detail against the seeded backend and realtime database. A test logs a
 * courier in, opens home, finds a service's row by scanning one pager page's recycler for the id
 * text, and writes database nodes to watch the screens follow. In the paths, L is today's free
 * services and M with a courier id, such as M7 or M8, is that courier's services. Every change
 * goes through esperar, because backend and database answers reach the views only after the main
 * looper runs.
 */
package co.alvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.alvibex.Actividades.DetallePedidoActivity;
import co.alvibex.Actividades.HomeActivity;
import co.alvibex.Adapter.RecyclerServicios;
import co.alvibex.Modelo.Servicios;
import co.alvibex.Utils.DatosSharePreferens;
import co.alvibex.Utils.ObtenerFecha;
import example.courier.api.ServidorApi;

/** Home and the service jobs: courier data, the three pages, the detail, status and base. */
public class HomeServiciosTest extends Dispositivo {

    /**
     * Pager positions, in the same order ViewPagerAdapter builds its pages.
     */
    private static final int LIBRES = 0, ASIGNADOS = 1, FINALIZADOS = 2;

    /** The view of the home pager's page. */
    private View pagina(HomeActivity home, int posicion) {
        // FragmentPagerAdapter tags each page's fragment as "android:switcher:" plus the pager id
        // plus ":" plus the position, so the page is found without going through the adapter.
        return home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.id_viewpager_home + ":" + posicion).getView();
    }

    /** The tappable row of the service with that id on the page, or null. */
    private View fila(HomeActivity home, int posicion, String id) {
        // The free page has its own recycler id; the assigned and finished pages are the same
        // fragment class and share one id.
        RecyclerView lista = (RecyclerView) pagina(home, posicion).findViewById(posicion == LIBRES
                ? R.id.id_recycler_servicios_libres : R.id.id_recycler_servicios);
        for (int i = 0; i < lista.getChildCount(); i++) {
            View fila = lista.getChildAt(i);
            // A row counts only while its list is shown. A list hidden behind an empty, connection
            // or GPS panel therefore reports no rows, even if its children are still attached.
            if (lista.isShown() && id.equals(texto(fila, R.id.id))) {
                // Returns the row's clickable layout, not the row itself; callers use getParent to
                // reach the row's text views.
                return fila.findViewById(R.id.id_linearPedidos);
            }
        }
        return null;
    }

    private String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    private boolean visible(HomeActivity home, int posicion, int id) {
        return pagina(home, posicion).findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void aceptar() {
        // Presses the positive button of the last dialog shown, which confirms the accept and
        // finish prompts.
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Home after login with its lists filled, and the detail that a tap on the assigned service opens. */
    private DetallePedidoActivity detalle(String id) throws Exception {
        HomeActivity home = abrirHome();
        esperar(() -> fila(home, ASIGNADOS, id) != null);
        fila(home, ASIGNADOS, id).performClick();
        // The intent is taken from the application, not from home, because home finishes when the
        // assigned row is tapped.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(DetallePedidoActivity.class, intent).setup().get();
    }

    @Test
    public void homeCopiesTheCourierAndOffersANewVersion() throws Exception {
        // Seeded courier 7's name, base, phone and plate must reach preferences once home has
        // opened.
        DatosSharePreferens preferens = sesion("ana@courier.example", "ana123");
        HomeActivity home = abrirHome();
        assertEquals("Ana Torres", preferens.getNombreCompletoMensajero());
        assertEquals("20000", preferens.getBaseMensajero());
        assertEquals("3001234567", preferens.getTelefonoMensajero());
        assertEquals("ABC12D", preferens.getPlacaMotoMensajero());
        // No dialog at start; the update prompt appears only after version_name changes below.
        assertNull(dialogo());

        // A write to the courier's base node must reach preferences, which shows that home keeps
        // listening after the first copy.
        arbol("bogota/mensajero/7/base").setValue("30000");
        esperar(() -> preferens.getBaseMensajero().equals("30000"));

        // A higher version_name under data_app brings up the update dialog. Accepting it opens the
        // store page for the app's own package.
        arbol("data_app/version_name").setValue("2.2.0");
        esperar(() -> dialogo() != null && dialogo().isShowing());
        aceptar();
        esperar(() -> !dialogo().isShowing());
        assertEquals("market://details?id=co.alvibex", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void acceptingAFreeServiceMovesItToTheAssignedPage() throws Exception {
        sesion("ana@courier.example", "ana123");
        HomeActivity home = abrirHome();
        esperar(() -> fila(home, LIBRES, "101") != null);
        // Seeded free service 101 costs 8500, shown with a "$ " prefix, and its creation time is
        // split into today's date and 09:30:00.
        View fila = (View) fila(home, LIBRES, "101").getParent();
        assertEquals("$ 8500", texto(fila, R.id.txv_costo));
        assertEquals("Panadería La Espiga", texto(fila, R.id.cliente_id));
        assertEquals("Carrera 7 # 60-15", texto(fila, R.id.direccion_origen));
        assertEquals("Recogida", texto(fila, R.id.txv_tipo));
        assertEquals(ObtenerFecha.getFecha(), texto(fila, R.id.created_at_fecha));
        assertEquals("09:30:00", texto(fila, R.id.created_at_hora));
        // Before acceptance, 101 must not already appear on the assigned page.
        assertNull(fila(home, ASIGNADOS, "101"));

        // The toast and the row's move from the free page to the assigned one both arrive after
        // the backend answers, so each is awaited.
        fila(home, LIBRES, "101").performClick();
        aceptar();
        esperar(() -> "Servicio asignado con exito".equals(ShadowToast.getTextOfLatestToast()));
        esperar(() -> fila(home, ASIGNADOS, "101") != null);
        assertNull(fila(home, LIBRES, "101"));
    }

    @Test
    public void aServiceTakenByAnotherCourierIsReported() throws Exception {
        sesion("luis@courier.example", "luis123");
        HomeActivity home = abrirHome();
        esperar(() -> fila(home, LIBRES, "102") != null);
        fila(home, LIBRES, "102").performClick();
        // Removing 102 from the free node between the tap and the accept mimics another courier
        // taking it, so the backend must refuse.
        arbol("bogota/servicio/HOY/L/102").removeValue();
        aceptar();
        esperar(() -> "El servicio ya a sido asignado a otro mensajero".equals(ShadowToast.getTextOfLatestToast()));
        // Courier 8's node for today stays empty, and the assigned page shows its no-services
        // panel.
        assertNull(valor("bogota/servicio/HOY/M8"));
        assertTrue(visible(home, ASIGNADOS, R.id.id_no_pedidos_pendientes));
    }

    @Test
    public void freePageRetriesWithoutConnectionAndPostsDisponibleFromTheGpsPanel() throws Exception {
        ConnectivityManager red = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo conexion = red.getActiveNetworkInfo();
        // The active network is cleared before home opens, so the free page starts on its
        // no-connection panel; the original info is kept so it can be restored.
        shadowOf(red).setActiveNetworkInfo(null);
        sesion("ana@courier.example", "ana123");
        HomeActivity home = abrirHome();
        assertTrue(visible(home, LIBRES, R.id.id_conexion_pendientes_libres));

        shadowOf(red).setActiveNetworkInfo(conexion);
        // Tapping the panel retries the load once the network is back, and the panel hides when
        // rows arrive.
        pagina(home, LIBRES).findViewById(R.id.id_conexion_pendientes_libres).performClick();
        esperar(() -> fila(home, LIBRES, "101") != null);
        assertFalse(visible(home, LIBRES, R.id.id_conexion_pendientes_libres));

        // Estado OffGps hides the free rows behind the GPS panel. Tapping the panel posts
        // Disponible to the courier's node, after which the rows come back.
        arbol("bogota/mensajero/7/estado").setValue("OffGps");
        esperar(() -> visible(home, LIBRES, R.id.id_gps_servicios_libres));
        assertNull(fila(home, LIBRES, "101"));
        pagina(home, LIBRES).findViewById(R.id.id_gps_servicios_libres).performClick();
        esperar(() -> "Disponible".equals(valor("bogota/mensajero/7/estado")));
        esperar(() -> fila(home, LIBRES, "101") != null);
        assertFalse(visible(home, LIBRES, R.id.id_gps_servicios_libres));
    }

    @Test
    public void myServicesOpenTheAssignedOneAndFlagTheFinishedOne() throws Exception {
        sesion("ana@courier.example", "ana123");
        HomeActivity home = abrirHome();
        esperar(() -> fila(home, ASIGNADOS, "201") != null && fila(home, FINALIZADOS, "202") != null);
        assertNull(fila(home, ASIGNADOS, "202"));
        assertNull(fila(home, FINALIZADOS, "201"));

        fila(home, FINALIZADOS, "202").performClick();
        esperar(() -> home.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Servicio finalizado", texto(home.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));

        fila(home, ASIGNADOS, "201").performClick();
        assertEquals(DetallePedidoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void listsListenOnlyWhileShownAndNotToServicesWhileOffGps() throws Exception {
        sesion("ana@courier.example", "ana123");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<HomeActivity> controlador = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controlador.get();
        esperar(() -> fila(home, LIBRES, "101") != null && fila(home, ASIGNADOS, "201") != null);

        // While the courier is OffGps, cost changes are written to 101 and 201. Both pages must
        // keep their GPS panels, so those writes do not bring the lists back.
        arbol("bogota/mensajero/7/estado").setValue("OffGps");
        esperar(() -> visible(home, LIBRES, R.id.id_gps_servicios_libres) && visible(home, ASIGNADOS, R.id.id_gps_pendientes));
        arbol("bogota/servicio/HOY/L/101/costo").setValue("9000");
        arbol("bogota/servicio/HOY/M7/201/costo").setValue("13000");
        // A single idle here, not esperar, because the assert is that nothing changes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(home, LIBRES, R.id.id_gps_servicios_libres));
        assertTrue(visible(home, ASIGNADOS, R.id.id_gps_pendientes));

        // While stopped, home must not react even when the estado returns to Disponible, so both
        // panels stay.
        controlador.pause().stop();
        arbol("bogota/mensajero/7/estado").setValue("Disponible");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(home, LIBRES, R.id.id_gps_servicios_libres));
        assertTrue(visible(home, ASIGNADOS, R.id.id_gps_pendientes));

        // After restart, the listeners attach again and read the current Disponible, so both lists
        // return and the GPS panel hides.
        controlador.start().resume();
        esperar(() -> fila(home, LIBRES, "101") != null && fila(home, ASIGNADOS, "201") != null);
        assertFalse(visible(home, LIBRES, R.id.id_gps_servicios_libres));
    }

    @Test
    public void aRowShownAssignedAndBoundAgainInAnotherStateGetsDarkText() throws Exception {
        sesion("ana@courier.example", "ana123");
        HomeActivity home = abrirHome();
        esperar(() -> fila(home, ASIGNADOS, "201") != null);
        View vista = (View) fila(home, ASIGNADOS, "201").getParent();
        RecyclerView lista = (RecyclerView) vista.getParent();
        // getItem(0) is taken as service 201, the row found above.
        Servicios servicio = ((FirebaseRecyclerAdapter<Servicios, ?>) lista.getAdapter()).getItem(0);
        TextView id = vista.findViewById(R.id.id);
        // Assigned rows draw the id in white. Binding the same holder again with estado Finalizado
        // must turn it black, so a recycled holder never keeps the previous row's colour.
        assertEquals(Color.WHITE, id.getCurrentTextColor());

        servicio.setEstado("Finalizado");
        ((RecyclerServicios) lista.getChildViewHolder(vista)).setPosicion(home, servicio, "");
        assertEquals(Color.BLACK, id.getCurrentTextColor());
    }

    @Test
    public void serverErrorsReleaseTheAcceptAndFinishScreens() throws Exception {
        sesion("ana@courier.example", "ana123");
        HomeActivity home = abrirHome();
        esperar(() -> fila(home, LIBRES, "101") != null);
        // With every backend call failing, the accept prompt closes its dialog and shows its own
        // error toast.
        ServidorApi.fallar(500);
        fila(home, LIBRES, "101").performClick();
        aceptar();
        esperar(() -> "Error inesperado al asignar servicio".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        DetallePedidoActivity detalle = detalle("201");
        // The detail's finish also closes its dialog on the error, and the detail stays open.
        shadowOf(detalle).clickMenuItem(R.id.id_finalizar);
        esperar(() -> "Error al finalizar servicio, intente nuevamente".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(detalle.isFinishing());
    }

    @Test
    public void emptyPagesShowTheirPanels() throws Exception {
        sesion("luis@courier.example", "luis123");
        // Clearing today's L node, for a courier seeded with no assigned or finished services,
        // leaves all three pages on their empty panels.
        arbol("bogota/servicio/HOY/L").removeValue();
        HomeActivity home = abrirHome();
        esperar(() -> visible(home, LIBRES, R.id.id_no_pedidos_libres));
        esperar(() -> visible(home, ASIGNADOS, R.id.id_no_pedidos_pendientes));
        esperar(() -> visible(home, FINALIZADOS, R.id.id_no_pedidos_terminados));
    }

    /** A phone-tall screen: on Robolectric's default 470dp one the header leaves the address list no height. */
    @Test
    @Config(qualifiers = "h800dp")
    public void detailShowsTheServiceOpensTheMapDialsAndFinishes() throws Exception {
        sesion("ana@courier.example", "ana123");
        // CALL_PHONE is granted first, so the call button starts ACTION_CALL without asking for
        // the permission.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        DetallePedidoActivity detalle = detalle("201");
        View pantalla = detalle.getWindow().getDecorView();
        assertEquals("Floristería Rosa", texto(pantalla, R.id.cliente_detalle));
        assertEquals("3012223344", texto(pantalla, R.id.cliente_telefono));
        assertEquals("$ 12000", texto(pantalla, R.id.costo_detalle));
        // Service 201 has two addresses. The second has no coordinates, so its map button shows
        // only a toast.
        ListView direcciones = detalle.findViewById(R.id.list_direccion);
        assertEquals(2, direcciones.getChildCount());
        assertEquals("Calle 80 # 11-20", texto(direcciones.getChildAt(1), R.id.direccion));

        direcciones.getChildAt(1).findViewById(R.id.posicion_detalle).performClick();
        assertEquals("Ubicacion no encontrada", ShadowToast.getTextOfLatestToast());
        // The first address asks for confirmation, then opens the maps app on its coordinates with
        // the street URL-encoded as the label, in the form OpenIntentApp.openGoogleMaps builds.
        direcciones.getChildAt(0).findViewById(R.id.posicion_detalle).performClick();
        aceptar();
        esperar(() -> !dialogo().isShowing());
        Intent mapa = shadowOf(detalle).getNextStartedActivity();
        assertEquals("geo:0,0?q=4.6582,-74.0561(Calle%2072%20%23%2010-07)", mapa.getDataString());
        assertEquals("com.google.android.apps.maps", mapa.getPackage());

        detalle.findViewById(R.id.btn_llamar_cliente).performClick();
        Intent llamada = shadowOf(detalle).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals("tel:3012223344", llamada.getDataString());

        // Finishing posts to the backend, closes the detail and starts home again.
        shadowOf(detalle).clickMenuItem(R.id.id_finalizar);
        esperar(detalle::isFinishing);
        assertEquals("Servicio finalizado con exito", ShadowToast.getTextOfLatestToast());
        Intent vuelta = shadowOf(detalle).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), vuelta.getComponent().getClassName());
        // Home built from the returned intent must list 201 on the finished page and no longer on
        // the assigned one.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, vuelta).setup().get();
        esperar(() -> fila(home, FINALIZADOS, "201") != null);
        assertNull(fila(home, ASIGNADOS, "201"));
    }

    @Test
    public void callChecksThePhoneAndAsksForThePermission() throws Exception {
        sesion("ana@courier.example", "ana123");
        // A six-digit phone is turned away with a toast, since ten digits are required.
        arbol("bogota/servicio/HOY/M7/201/cliente_telefono").setValue("310222");
        detalle("201").findViewById(R.id.btn_llamar_cliente).performClick();
        assertEquals("Numero de telefono invalido, debe contener 10 numeros", ShadowToast.getTextOfLatestToast());

        // An empty phone shows placeholder text and stops at a toast, without asking for the
        // permission.
        arbol("bogota/servicio/HOY/M7/201/cliente_telefono").setValue("");
        DetallePedidoActivity detalle = detalle("201");
        assertEquals("Cliente sin telefono", texto(detalle.getWindow().getDecorView(), R.id.cliente_telefono));
        detalle.findViewById(R.id.btn_llamar_cliente).performClick();
        assertEquals("No se registro numero de telefono", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detalle).getLastRequestedPermission());

        arbol("bogota/servicio/HOY/M7/201/cliente_telefono").setValue("3012223344");
        DetallePedidoActivity otro = detalle("201");
        otro.findViewById(R.id.btn_llamar_cliente).performClick();
        // With a valid number and no grant, the button asks for CALL_PHONE and does not call yet.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(otro).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CALL, shadowOf(otro).getNextStartedActivity().getAction());
        // The permission is granted before the result is delivered by hand, and only then does the
        // detail place the call.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        otro.onRequestPermissionsResult(3, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:3012223344", shadowOf(otro).getNextStartedActivity().getDataString());
    }

    @Test
    public void statusDialogPostsTheChosenState() throws Exception {
        DatosSharePreferens preferens = sesion("ana@courier.example", "ana123");
        HomeActivity home = abrirHome();
        shadowOf(home).clickMenuItem(R.id.id_menu_estado);
        // The dialog preselects the stored estado: Disponible at first, Ocupado after the change.
        assertTrue(((RadioButton) dialogo().findViewById(R.id.id_radio_disponible)).isChecked());
        dialogo().findViewById(R.id.id_estado_ocupado).performClick();
        aceptar();
        esperar(() -> "Estado actualizado con exito".equals(ShadowToast.getTextOfLatestToast()));
        // The chosen state reaches the database node and then comes back into preferences through
        // home's listener.
        assertEquals("Ocupado", valor("bogota/mensajero/7/estado"));
        esperar(() -> preferens.getEstadoMensajero().equals("Ocupado"));

        shadowOf(home).clickMenuItem(R.id.id_menu_estado);
        assertTrue(((RadioButton) dialogo().findViewById(R.id.id_radio_ocupado)).isChecked());
    }

    @Test
    public void blockedStatesShowTheirMessagesInsteadOfTheDialog() throws Exception {
        DatosSharePreferens preferens = sesion("ana@courier.example", "ana123");
        HomeActivity home = abrirHome();
        String[][] casos = {
                {"Multado", "Se encuentra multado, contacte con su administrador"},
                {"OffLine", "Contacta con el Adminstrador para activar tu dia de trabajo"},
                {"OffGps", "Por favor activar gps"}};
        // Each blocked estado is written to the database and awaited in preferences before the
        // menu is tapped. The toast therefore reflects that state, and no dialog opens in any
        // case.
        for (String[] caso : casos) {
            arbol("bogota/mensajero/7/estado").setValue(caso[0]);
            esperar(() -> preferens.getEstadoMensajero().equals(caso[0]));
            shadowOf(home).clickMenuItem(R.id.id_menu_estado);
            assertEquals(caso[1], ShadowToast.getTextOfLatestToast());
            assertNull(dialogo());
        }
    }

    @Test
    public void baseDialogPostsTheTypedBaseOrZero() throws Exception {
        DatosSharePreferens preferens = sesion("ana@courier.example", "ana123");
        HomeActivity home = abrirHome();
        shadowOf(home).clickMenuItem(R.id.id_menu_cambiar_base);
        EditText base = dialogo().findViewById(R.id.edittext_base);
        // The base field is filled from preferences: 20000 from the seed, then 45000 after the
        // first change.
        assertEquals("20000", base.getText().toString());
        base.setText("45000");
        aceptar();
        esperar(() -> "45000".equals(valor("bogota/mensajero/7/base")));
        esperar(() -> preferens.getBaseMensajero().equals("45000"));
        esperar(() -> "Base actualizada con exito".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(home).clickMenuItem(R.id.id_menu_cambiar_base);
        base = dialogo().findViewById(R.id.edittext_base);
        assertEquals("45000", base.getText().toString());
        // An empty entry is posted as 0, not as empty text.
        base.setText("");
        aceptar();
        esperar(() -> "0".equals(valor("bogota/mensajero/7/base")));
    }
}

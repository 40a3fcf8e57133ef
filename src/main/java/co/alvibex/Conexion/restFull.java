/*
 * Sends the messenger's requests to a courier REST backend and reacts to each reply on the device.
 * Each public method builds a Retrofit call through InterfaceDatos, passes the session token from
 * DatosSharePreferens, and enqueues the call. Its callback then shows toasts, optionally speaks
 * through TextToSpeech, changes screens, or forces a logout. One of the Context or Activity
 * constructors must run first, because initRest builds the certificate-pinned OkHttp client and
 * the Retrofit service that every request uses. Most callbacks report through the activity field,
 * and CerrarSesion is their shared exit when the server rejects the token.
 */
package co.alvibex.Conexion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import co.alvibex.Actividades.HomeActivity;
import co.alvibex.Actividades.LoginActivity;
import co.alvibex.Conexion.RestApi.InterfaceDatos;
import co.alvibex.Modelo.RestModelo;
import co.alvibex.R;
import co.alvibex.Servicios.AccionServicios;
import co.alvibex.Servicios.LocalizacionService;
import co.alvibex.Utils.DatosSharePreferens;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class restFull {

    /**
     * Service proxy generated in initRest. Every request method builds its call from it, so it
     * must exist before any of them runs.
     */
    private InterfaceDatos interfaceDatos;
    private Retrofit retrofit;
    /**
     * Client whose TLS layer trusts the certificate returned by getSSLConfig. It is built once per
     * instance inside initRest.
     */
    private OkHttpClient okHttpClient;
    /**
     * Source of the session token sent with every request, and of the voice settings read by the
     * accept and cancel callbacks.
     */
    private DatosSharePreferens preferens;
    /**
     * Holds the latest call only. Each request method overwrites it, so an earlier call that is
     * still in flight can no longer be reached through this field.
     */
    private Call<RestModelo> restModeloCall;
    private Context context;
    /**
     * Target of the toasts, progress dialogs, screen changes and CerrarSesion. Only the Activity
     * constructor assigns it.
     */
    private Activity activity;
    private TextToSpeech textToSpeech;

    /**
     * Builds the OkHttp client before Retrofit because the Retrofit builder takes that client. The
     * converter and service are created afterwards, whether or not the certificate loaded.
     */
    private void initRest(Context context){
        try {
            // newBuilder starts from the default client settings and swaps in the socket factory
            // from getSSLConfig. TLS handshakes are then checked against the bundled certificate
            // rather than the device's default trust store.
            okHttpClient = new OkHttpClient()
                    .newBuilder()
                    .sslSocketFactory(getSSLConfig(context)
                            .getSocketFactory())
                    .build();
        } catch (CertificateException | IOException | NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
            // Catches every checked exception that getSSLConfig declares. The failure is only
            // logged, and execution continues into the Retrofit setup.
            Log.e("ALVIBEX","Error a obtener certificado api.courier.example");
        }
        retrofit = new Retrofit
                .Builder()
                .baseUrl("https://api.courier.example")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Retrofit generates an implementation of the interface's annotated methods. Each
        // generated method returns a fresh Call that runs once.
        interfaceDatos = retrofit.create(InterfaceDatos.class);
    }

    /**
     * Leaves every field unset and skips initRest, so the request methods rely on one of the
     * constructors below.
     */
    public restFull() {}
    /**
     * Wires preferences and the HTTP stack from a plain Context. The activity field stays unset.
     */
    public restFull(Context context){
        this.context = context;
        preferens = new DatosSharePreferens(context);
        initRest(context);
    }
    /**
     * The usual constructor for screens: it sets the activity field that most callbacks use for
     * toasts, dialogs and navigation.
     */
    public restFull(Activity activity){
        this.activity = activity;
        preferens = new DatosSharePreferens(activity);
        initRest(activity);
    }

    /**
     * Posts the four profile fields with the token. The callback distinguishes three outcomes:
     * body status 200 means success, the exact invalid-token text forces a logout, and anything
     * else gets a retry message.
     */
    public void postPerfilMensajero(String nombre_completo,String placa_moto, String telefonos,String direccion){
        restModeloCall = interfaceDatos.postPerfilMensajero(preferens.getToken(),nombre_completo,placa_moto,telefonos,direccion);

        restModeloCall.enqueue(new Callback<RestModelo>() {
            @Override
            public void onResponse(Call<RestModelo> call, Response<RestModelo> response) {
                // Only HTTP-successful replies are examined. Other HTTP codes produce no message
                // in this callback.
                if(response.isSuccessful()){
                    RestModelo data = response.body();
                    // The body carries its own status, separate from the HTTP code. An HTTP 200
                    // reply whose body status is not 200 goes to the error branch.
                    if(data.getStatus() == 200){
                        Toast.makeText(activity, "Datos actualizados con exito", Toast.LENGTH_SHORT).show();
                    }else {
                        // This is an exact, case-sensitive match against the server's error text.
                        // Any other wording falls to the generic retry toast.
                        if(data.getError().equals("token invalido intente de nuevo")){
                            Toast.makeText(activity, "Error de sesion, usuario ha iniciado sesion en otro dispositivo", Toast.LENGTH_SHORT).show();
                            // The toast is shown first, then CerrarSesion clears the stored
                            // session and moves the user to LoginActivity.
                            CerrarSesion();
                        }else {
                            Toast.makeText(activity, "Error al actualizar datos del mensajero, intente nuevamente", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<RestModelo> call, Throwable t) {
                Toast.makeText(activity, "Error de conexión con el servidor, compruebe conexión a intenet", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Sends only the photo's URL string with the token. The image itself must already be stored
     * wherever that URL points.
     */
    public void postFotoPerfilMensajero(String urlFoto){
        restModeloCall = interfaceDatos.postFotoPerfilMensajero(preferens.getToken(),urlFoto);
        restModeloCall.enqueue(new Callback<RestModelo>() {
            @Override
            public void onResponse(Call<RestModelo> call, Response<RestModelo> response) {
                if(response.isSuccessful()){
                    RestModelo data = response.body();
                    if(data.getStatus() == 200){
                        Toast.makeText(activity, "Foto actualizada con exito", Toast.LENGTH_SHORT).show();
                    }else {
                        if(data.getError().equals("token invalido intente de nuevo")){
                            Toast.makeText(activity, "Error de sesion, usuario ha iniciado sesion en otro dispositivo", Toast.LENGTH_SHORT).show();
                            CerrarSesion();
                        }else {
                            Toast.makeText(activity, "Error al actualizar Foto del mensajero, intente nuevamente", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<RestModelo> call, Throwable t) {
                Toast.makeText(activity, "Error de conexión con el servidor, compruebe conexión a intenet", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Reports the messenger's working state. It uses the same three-way status and error handling
     * as the profile update.
     */
    public void postEstadoMensajero(String estado){
        restModeloCall = interfaceDatos.postEstadoMensajero(preferens.getToken(),estado);
        restModeloCall.enqueue(new Callback<RestModelo>() {
            @Override
            public void onResponse(Call<RestModelo> call, Response<RestModelo> response) {
                if(response.isSuccessful()){
                    RestModelo modelo = response.body();
                    if(modelo.getStatus() == 200){
                        Toast.makeText(activity, "Estado actualizado con exito", Toast.LENGTH_SHORT).show();
                    }else {
                        if(modelo.getError().equals("token invalido intente de nuevo")){
                            Toast.makeText(activity, "Error de sesion, usuario ha iniciado sesion en otro dispositivo", Toast.LENGTH_SHORT).show();
                            CerrarSesion();
                        }else {
                            Toast.makeText(activity, "Error al actualizar estado del mensajero, intente nuevamente", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<RestModelo> call, Throwable t) {
                // The failure text goes to standard output as well as the toast shown below.
                System.out.println("error " + t.getMessage());
                Toast.makeText(activity, "Error de conexión con el servidor, compruebe conexión a intenet", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Calls the same postEstadoMensajero endpoint as the method above but reports only to the log.
     * It never reads the activity field, and an invalid token does not trigger a logout here.
     */
    public void postEstadoGps(String estado){
        restModeloCall = interfaceDatos.postEstadoMensajero(preferens.getToken(),estado);
        restModeloCall.enqueue(new Callback<RestModelo>() {
            @Override
            public void onResponse(Call<RestModelo> call, Response<RestModelo> response) {
                if(response.isSuccessful()){
                    RestModelo modelo = response.body();
                    if(modelo.getStatus() == 200){
                        Log.d("ALVIBEX","estado gps actualizada");
                    }else {
                        Log.d("ALVIBEX","Error al actualizar estado gps");
                    }
                }
            }

            @Override
            public void onFailure(Call<RestModelo> call, Throwable t) {
                Log.d("ALVIBEX","Error de conexión con el servidor, compruebe conexión a intenet");
            }
        });
    }
    /**
     * Updates the messenger's base. It uses the same status, invalid-token and generic-error
     * handling as the profile update.
     */
    public void postBaseMensajero(String base){
        restModeloCall = interfaceDatos.postBaseMensajero(preferens.getToken(),base);
        restModeloCall.enqueue(new Callback<RestModelo>() {
            @Override
            public void onResponse(Call<RestModelo> call, Response<RestModelo> response) {
                if(response.isSuccessful()){
                    RestModelo modelo = response.body();
                    if(modelo.getStatus() == 200){
                        Toast.makeText(activity, "Base actualizada con exito", Toast.LENGTH_SHORT).show();
                    }else {
                        if(modelo.getError().equals("token invalido intente de nuevo")){
                            Toast.makeText(activity, "Error de sesion, usuario ha iniciado sesion en otro dispositivo", Toast.LENGTH_SHORT).show();
                            CerrarSesion();
                        }else {
                            Toast.makeText(activity, "Error al actualizar base del mensajero, intente nuevamente", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<RestModelo> call, Throwable t) {
                Toast.makeText(activity, "Error de conexión con el servidor, compruebe conexión a intenet", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Claims a service for this messenger behind a modal progress dialog. The value "noti" in
     * actividad makes the screen close itself after the reply arrives. The textToSpeech parameter,
     * not the field, is used for spoken feedback.
     */
    public void postAceptarServicio(String idServicio,String actividad,TextToSpeech textToSpeech){
        final ProgressDialog dialog = new ProgressDialog(activity);
        // The dialog is not cancelable, so it stays until a branch below dismisses it; every
        // branch does, including onFailure.
        dialog.setCancelable(false);
        dialog.show();
        // The transparent window background and the custom layout replace the dialog's default
        // frame and content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT));
        dialog.setContentView(R.layout.progresdialog);
        restModeloCall = interfaceDatos.postAceptarServicio(preferens.getToken(),idServicio);
        restModeloCall.enqueue(new Callback<RestModelo>() {
            @Override
            public void onResponse(Call<RestModelo> call, Response<RestModelo> response) {
                if(response.isSuccessful()){
                    RestModelo modelo = response.body();
                    if(modelo.getStatus() == 200){
                        // Body status 200 with an empty error field means this messenger got the
                        // service. A non-empty error under status 200 means another messenger
                        // claimed it first.
                        if(modelo.getError().equals("")){
                            dialog.dismiss();
                            Toast.makeText(activity, "Servicio asignado con exito", Toast.LENGTH_SHORT).show();
                            // With the "audifonos" setting, speech plays only when
                            // getDatosAudifonos reports true. "off" only logs. Any other value
                            // always speaks. QUEUE_ADD appends the phrase after anything already
                            // queued.
                            if(textToSpeech != null){
                                if(preferens.getDatosTextToSpeak().equals("audifonos")){
                                    if(preferens.getDatosAudifonos(activity)){
                                        textToSpeech.speak("servicio aceptado",TextToSpeech.QUEUE_ADD,null);
                                    }
                                }else if(preferens.getDatosTextToSpeak().equals("off")){
                                    Log.d("ALVIBEX","Text to speak off");
                                }else {
                                    textToSpeech.speak("servicio aceptado",TextToSpeech.QUEUE_ADD,null);
                                }
                            }

                            // When opened from a notification, the main thread waits 3000 ms after
                            // the toast and speech are queued. It then opens HomeActivity and
                            // finishes the current screen.
                            if(actividad.equals("noti")){
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.startActivity(new Intent(activity, HomeActivity.class));
                                        activity.finish();
                                    }
                                },3000);
                            }
                        }else {
                            dialog.dismiss();

                            Toast.makeText(activity, "El servicio ya a sido asignado a otro mensajero", Toast.LENGTH_SHORT).show();
                            if(textToSpeech != null){
                                if(preferens.getDatosTextToSpeak().equals("audifonos")){
                                    if(preferens.getDatosAudifonos(activity)){
                                        textToSpeech.speak("El servicio ya a sido asignado a otro mensajero",TextToSpeech.QUEUE_ADD,null);
                                    }
                                }else if(preferens.getDatosTextToSpeak().equals("off")){
                                    Log.d("ALVIBEX","Text to speak off");
                                }else {
                                    textToSpeech.speak("El servicio ya a sido asignado a otro mensajero",TextToSpeech.QUEUE_ADD,null);
                                }
                            }
                            // In the already-taken case, the notification screen closes after the
                            // same 3000 ms without opening HomeActivity.
                            if(actividad.equals("noti")){
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.finish();
                                    }
                                },3000);
                            }
                        }
                    }else {
                        dialog.dismiss();
                        if(modelo.getError().equals("token invalido intente de nuevo")){
                            Toast.makeText(activity, "Error de sesion, usuario ha iniciado sesion en otro dispositivo", Toast.LENGTH_SHORT).show();
                            CerrarSesion();
                        }else {
                            Toast.makeText(activity, "Error inesperado al asignar servicio", Toast.LENGTH_SHORT).show();
                            // For a generic error, the notification screen closes at once, with no
                            // delay.
                            if(actividad.equals("noti")){
                                activity.finish();
                            }
                        }
                    }
                }else {
                    // A non-successful HTTP reply still dismisses the dialog, so the
                    // non-cancelable dialog is not left open.
                    dialog.dismiss();
                    Toast.makeText(activity, "Error inesperado al asignar servicio", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RestModelo> call, Throwable t) {
                Toast.makeText(activity, "Error de conexión con el servidor, compruebe conexión a intenet", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }
    /**
     * Releases a service using the given Context instead of the activity field. Each status-200 or
     * non-200 outcome ends by stopping AccionServicios and starting a new task.
     * FLAG_ACTIVITY_NEW_TASK is what Android requires to start an activity from a Context that is
     * not an activity.
     */
    public void postCancelarServicio(String idServicio,TextToSpeech textToSpeech, final Context context){
        restModeloCall = interfaceDatos.postCancelarServicio(preferens.getToken(),idServicio);
        restModeloCall.enqueue(new Callback<RestModelo>() {
            @Override
            public void onResponse(Call<RestModelo> call, Response<RestModelo> response) {
                if(response.isSuccessful()){
                    RestModelo modelo = response.body();
                    if(modelo.getStatus() == 200){
                        if(modelo.getError().equals("")){
                            // The service id is put into both the toast and the spoken text. For
                            // example, id 15 gives "El Servicio 15 a quedado libre".
                            Toast.makeText(context, "Alvibex: El Servicio "+idServicio+" a quedado libre", Toast.LENGTH_SHORT).show();
                            if(textToSpeech != null){
                                if(preferens.getDatosTextToSpeak().equals("audifonos")){
                                    if(preferens.getDatosAudifonos(context)){
                                        textToSpeech.speak("El Servicio "+idServicio+" a quedado libre",TextToSpeech.QUEUE_ADD,null);
                                    }
                                }else if(preferens.getDatosTextToSpeak().equals("off")){
                                    Log.d("ALVIBEX","Text to speak off");
                                }else {
                                    textToSpeech.speak("El Servicio "+idServicio+" a quedado libre",TextToSpeech.QUEUE_ADD,null);
                                }
                            }
                            // Stopping AccionServicios and opening HomeActivity run 8000 ms later
                            // on the main thread, after the toast and any speech have been queued.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    context.stopService(new Intent(context, AccionServicios.class));
                                    context.startActivity(new Intent(context, HomeActivity.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                }
                            },8000);
                        }else {
                            // A non-empty error under status 200 shows the same freed message but
                            // skips speech and the delay. It navigates and stops the service at
                            // once.
                            Toast.makeText(context, "Alvibex: El Servicio "+idServicio+" a quedado libre", Toast.LENGTH_SHORT).show();
                            context.startActivity(new Intent(context, HomeActivity.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            context.stopService(new Intent(context, AccionServicios.class));
                        }
                    }else {
                        // Handles an invalid token only through the given Context: it opens
                        // LoginActivity as a fresh task and stops AccionServicios. It does not
                        // call CerrarSesion, which depends on the activity field.
                        if(modelo.getError().equals("token invalido intente de nuevo")){
                            Toast.makeText(context, "Error de sesion, usuario ha iniciado sesion en otro dispositivo", Toast.LENGTH_SHORT).show();
                            context.startActivity(new Intent(context, LoginActivity.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            context.stopService(new Intent(context, AccionServicios.class));
                        }else {
                            Toast.makeText(context, "Alvibex: Error inesperado al cancelar servicio", Toast.LENGTH_SHORT).show();
                            context.startActivity(new Intent(context, HomeActivity.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            context.stopService(new Intent(context, AccionServicios.class));
                        }

                    }
                }
            }
            @Override
            public void onFailure(Call<RestModelo> call, Throwable t) {
                // A connection failure only shows a toast. No service is stopped and no screen
                // changes.
                Toast.makeText(context, "Alvibex: Error de conexión con el servidor, compruebe conexión a intenet", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Closes a service behind a non-cancelable dialog. Each of the five outcomes, including
     * onFailure, dismisses the dialog. Only body status 200 leads to HomeActivity.
     */
    public void postFinalizarServicio(String idServicio){
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT));
        dialog.setContentView(R.layout.progresdialog);
        restModeloCall = interfaceDatos.postFinalizarServicio(preferens.getToken(),idServicio);
        restModeloCall.enqueue(new Callback<RestModelo>() {
            @Override
            public void onResponse(Call<RestModelo> call, Response<RestModelo> response) {
                if(response.isSuccessful()){
                    RestModelo modelo = response.body();
                    if(modelo.getStatus() == 200){

                        dialog.dismiss();
                        Toast.makeText(activity, "Servicio finalizado con exito", Toast.LENGTH_SHORT).show();
                        // HomeActivity is started before the current screen finishes, so the user
                        // lands on the home screen instead of whatever lies below.
                        activity.startActivity(new Intent(activity, HomeActivity.class));
                        activity.finish();
                    }else {
                        if(modelo.getError().equals("token invalido intente de nuevo")){

                            dialog.dismiss();
                            Toast.makeText(activity, "Error de sesion, usuario ha iniciado sesion en otro dispositivo", Toast.LENGTH_SHORT).show();
                            CerrarSesion();
                        }else {
                            Toast.makeText(activity, "Error al finalizar servicio, intente nuevamente", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();

                        }
                    }
                }else {
                    Toast.makeText(activity, "Error al finalizar servicio, intente nuevamente", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<RestModelo> call, Throwable t) {
                Toast.makeText(activity, "Error de conexión con el servidor, compruebe conexión a intenet", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the coordinates as strings and only logs the outcome. This suits callers without a
     * screen, since neither callback reads the activity field.
     */
    public void postLocalizacionMensajero(String lat,String lng){
        restModeloCall = interfaceDatos.postLocalizacionMensajero(preferens.getToken(),lat,lng);
        restModeloCall.enqueue(new Callback<RestModelo>() {
            @Override
            public void onResponse(Call<RestModelo> call, Response<RestModelo> response) {
                if(response.isSuccessful()){
                    RestModelo modelo = response.body();
                    if(modelo.getStatus() == 200){
                        Log.d("ALVIBEX","Localizacion actualizada");
                    }else {
                        Log.d("ALVIBEX","Error al actualizar localizacion");
                    }
                }
            }

            @Override
            public void onFailure(Call<RestModelo> call, Throwable t) {
                Log.d("ALVIBEX","Error de conexión con el servidor, compruebe conexión a intenet");
                // The throwable's message is also printed to standard output, next to the log
                // entry above.
                System.out.println("localizacion error " + t.getMessage());
            }
        });
    }
    /**
     * Asks the server to end the session while a titled, non-cancelable dialog is shown. Body
     * status 200 leads straight to CerrarSesion without a toast.
     */
    public void getLogout(){
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Cerrando sesion");
        dialog.setCancelable(false);
        dialog.show();
        restModeloCall = interfaceDatos.getLogout(preferens.getToken());
        restModeloCall.enqueue(new Callback<RestModelo>() {
            @Override
            public void onResponse(Call<RestModelo> call, Response<RestModelo> response) {
                // The body is read before the HTTP check, but it is only dereferenced inside the
                // successful branch.
                RestModelo modelo = response.body();
                if(response.isSuccessful()){
                    if(modelo.getStatus() == 200){
                        dialog.dismiss();
                        CerrarSesion();
                    }else {
                        if(modelo.getError().equals("token invalido intente de nuevo")){
                            dialog.dismiss();
                            Toast.makeText(activity, "Error de sesion, usuario ha iniciado sesion en otro dispositivo", Toast.LENGTH_SHORT).show();
                            CerrarSesion();
                        }else {
                            dialog.dismiss();
                            Toast.makeText(activity, "Error al cerrar sesion, intentelo nuevamente", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else {
                    dialog.dismiss();
                    Toast.makeText(activity, "Error al cerrar sesion, intentelo nuevamente", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RestModelo> call, Throwable t) {
                dialog.dismiss();
                Toast.makeText(activity, "Error de conexión con el servidor, compruebe conexión a intenet", Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * Clears the stored session and messenger data first, then stops LocalizacionService and opens
     * LoginActivity. Any later screen therefore finds no token. It relies on the activity field
     * being set.
     */
    private void CerrarSesion() {
        preferens.EliminarSession();
        preferens.EliminarDatosMensajero();
        activity.stopService(new Intent(activity, LocalizacionService.class));
        // NEW_TASK together with CLEAR_TASK clears the current task, so LoginActivity becomes its
        // root and Back cannot return to the signed-in screens.
        activity.startActivity(new Intent(activity, LoginActivity.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    // SSL context that trusts only the certificate bundled in res/raw
    private static SSLContext getSSLConfig(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

        // Parses the raw resource as one X.509 certificate. The finally block closes the stream
        // even when parsing throws.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream cert = context.getResources().openRawResource(R.raw.alvibex);
        Certificate ca;
        try {
            ca = cf.generateCertificate(cert);
        } finally {
            cert.close();
        }
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with null arguments creates an empty in-memory keystore. A keystore must be
        // loaded before entries can be added.
        keyStore.load(null, null);
        // The keystore's only trust anchor is the single parsed certificate, stored under the
        // alias "ca".
        keyStore.setCertificateEntry("ca", ca);


        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // The trust managers built from this keystore accept only server chains that lead to that
        // one certificate.
        tmf.init(keyStore);

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Passing null key managers means no client certificate is offered. A null SecureRandom
        // lets the platform pick its default randomness source.
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext;
    }
}

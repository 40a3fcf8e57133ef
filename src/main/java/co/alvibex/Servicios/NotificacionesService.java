/*
 * Handles Firebase Cloud Messaging data messages for courier services. A "tipo" of "1" opens
 * NotificacionDetalle with the "servicio" payload. A "tipo" of "2" reads a service id from the
 * JSON in "servicio", speaks a cancellation message and posts a high-priority notification that
 * opens HomeActivity. It then shuts the speech engine down after 10 000 ms. Other values of
 * "tipo", including a missing one, are ignored.
 */
package co.alvibex.Servicios;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import co.alvibex.Actividades.HomeActivity;
import co.alvibex.Actividades.NotificacionDetalle;
import co.alvibex.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificacionesService extends FirebaseMessagingService {

    Map<String, String> data;

    JSONObject object;

    TextToSpeech textToSpeech;
    /**
     * Holds the id of the latest cancellation and falls back to "0" when the payload cannot be
     * parsed.
     */
    String idServicio = "0";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage.getData() != null) {
            //Aca ingrese cuando llegue el mensaje apartir del servidor
            data = remoteMessage.getData();
            // String.valueOf turns a missing "tipo" into "null", which matches no case instead of
            // failing in the switch.
            switch (String.valueOf(data.get("tipo"))) {
                case "1":
                    startActivityNotificacionDetalle(data.get("servicio"));
                    break;
                case "2":
                    notificacionesCancelarServicio(data.get("servicio"));
                    break;
            }
        }
    }

    /**
     * @param data get servicio de servidor (id)
     */
    private void startActivityNotificacionDetalle(String data) {
        // The payload reaches the activity through a static field, not the intent extras, so it is
        // set before the activity starts.
        NotificacionDetalle.servicio = data;
        Intent intent = new Intent(getApplicationContext(), NotificacionDetalle.class);
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TASK replaces any
        // task already open.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Creamos una notificacion para cancelar el servicio
     */
    private void notificacionesCancelarServicio(String data) {

        try {
            // For a payload such as {"id":"57"} the id becomes "57"; a malformed payload leaves
            // "0".
            object = new JSONObject(data);
            idServicio = object.getString("id");

        } catch (JSONException e) {
            Log.d("ALVIBEX", "error json notificacion");
            idServicio = "0";
        }

        // This message's id and engine, as a later message replaces both fields.
        final String id = idServicio;
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The engine can only speak once initialised, so the message is spoken here, and
                // only when init did not report ERROR.
                if (status != TextToSpeech.ERROR) {
                    try {
                        Locale locale = new Locale("spa", "MEX");
                        if (textToSpeech.setLanguage(locale) < TextToSpeech.LANG_AVAILABLE) {
                            throw new IllegalStateException("Sin voz Español(Mexico)");
                        }
                        textToSpeech.speak("El servicio " + id + " a sido cancelado", TextToSpeech.QUEUE_ADD, null);
                    } catch (Exception e) {
                        // Without a Mexican Spanish voice the device locale speaks the message,
                        // and a toast suggests installing the language.
                        textToSpeech.setLanguage(Locale.getDefault());
                        textToSpeech.speak("El servicio " + id + " a sido cancelado", TextToSpeech.QUEUE_ADD, null);
                        Toast.makeText(getApplicationContext(), "ALVIBEX: instale paquete de idioma Español(Mexico) para un mejor entendimiento", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intentHome = new Intent(getApplicationContext(), HomeActivity.class);
        intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The service id is the request code, and FLAG_CANCEL_CURRENT replaces any earlier pending
        // intent with the same code.
        PendingIntent contIntent =
                PendingIntent.getActivity(getApplicationContext(), Integer.parseInt(idServicio), intentHome, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
        // The vibration pattern waits 100 ms, vibrates 250 ms, pauses 100 ms and vibrates 500 ms.
        mBuilder.setSmallIcon(R.drawable.ic_notificacion)
                .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_notificacion)).getBitmap())
                .setContentTitle("Servicio cancelado")
                .setContentText("El servicio #" + idServicio + " fue cancelado")
                .setVibrate(new long[]{100, 250, 100, 500})
                .setWhen(System.currentTimeMillis())
                .setCategory(Notification.CATEGORY_CALL)
                .setPriority(Notification.PRIORITY_MAX)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setContentIntent(contIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Full-screen intents are only set from Lollipop onward.
            mBuilder.setFullScreenIntent(contIntent, true);
        }
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Using the service id as notification id gives each service its own notification; a
        // repeat for the same id replaces it.
        mNotificationManager.notify(Integer.parseInt(idServicio), mBuilder.build());


        // A local copy makes the delayed shutdown stop this message's engine even if a later
        // message reassigns the field; 10 000 ms leaves time for the speech.
        final TextToSpeech voz = textToSpeech;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (voz != null) {
                    try {
                        voz.stop();
                        voz.shutdown();
                    } catch (Exception e) {
                        Log.e("Alvibex", "tts null");
                    }
                }
            }
        }, 10000);

    }
}

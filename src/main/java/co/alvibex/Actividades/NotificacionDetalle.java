/*
 * Shows an incoming service offer, parsed from the JSON string in the static field servicio, which
 * must be set before the activity starts. The activity wakes the device and shows over the lock
 * screen. It fills the client, phone, cost and address list, and starts AccionServicios when the
 * offer already names a courier. On each resume it vibrates and creates a TextToSpeech engine that
 * reads the last address and description, following the spoken-alert preference. On each pause it
 * unregisters the headset receiver and stops both. Accepting, by button or headset key, takes one
 * of two paths in verifyEnvio depending on whether a courier is assigned.
 */
package co.alvibex.Actividades;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.alvibex.Adapter.DireccionAdapter;
import co.alvibex.Conexion.restFull;
import co.alvibex.Modelo.Detalle;
import co.alvibex.R;
import co.alvibex.Receive.DetectarAudifonos;
import co.alvibex.Servicios.AccionServicios;
import co.alvibex.Utils.DatosSharePreferens;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificacionDetalle extends AppCompatActivity {

    /**
     * idServicio and mensajero use the literal text "null" to mean the value is absent, and the
     * checks in onCreate and verifyEnvio compare against that text.
     */
    String direccion, descripcion, idServicio, mensajero;
    Button aceptar, cancelar;
    /**
     * Being static, this value is shared by all instances and must be assigned by the launching
     * code before onCreate reads it in cargarDatos.
     */
    public static String servicio;
    TextToSpeech textToSpeech;
    Vibrator vibrator;
    ListView list;
    TextView  etxt_tipo, etxt_costo, etxt_cliente, etxt_telefono;
    JSONObject data;
    private restFull restFull;
    private DetectarAudifonos myReceiver;
    private DatosSharePreferens preferens;

    private void init() {
        aceptar = findViewById(R.id.btn_aceptar_detalle);
        cancelar = findViewById(R.id.btn_cancelar_detalle);
        etxt_tipo = findViewById(R.id.tipo_detalle);
        etxt_costo = findViewById(R.id.costo_detalle);
        etxt_cliente = findViewById(R.id.cliente_detalle);
        etxt_telefono = findViewById(R.id.cliente_telefono);
        list = findViewById(R.id.list_direccion);
        // The address rows are shown for reading only; they cannot be clicked.
        list.setEnabled(false);
        restFull = new restFull(this);
        myReceiver = new DetectarAudifonos();
        preferens = new DatosSharePreferens(this);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificacion_detalle);

        // These flags let the offer appear over the lock screen, turn the screen on and keep it on
        // while the activity is visible.
        getWindow().addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );

        init();

        // Must run before the checks below, because it sets mensajero and idServicio. If servicio
        // cannot be parsed, both become "null".
        cargarDatos();

        // AccionServicios is started only when both a courier and a service id are present.
        if (!mensajero.equals("null") && !idServicio.equals("null")) {
            startService(new Intent(this, AccionServicios.class).putExtra("id", idServicio));
        }

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyEnvio();
                }
        });
        // Cancelling is offered only for services that already have a courier.
        if (!mensajero.equals("null")) {
            cancelar.setVisibility(View.VISIBLE);
        } else {
            cancelar.setVisibility(View.GONE);

        }
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restFull.postCancelarServicio(idServicio, textToSpeech, getApplicationContext());
            }
        });

    }

    private void setVibrator(){
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(1000);
    }

    private void setTextToSpeech(){
        // onInit runs asynchronously. Speech, and the language check, happen only once the engine
        // reports it is ready.
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                if(i != TextToSpeech.ERROR){

                    try {
                        // If the Mexican Spanish voice is missing or unsupported, the device's
                        // default language is used instead and the user is asked to install the
                        // language pack.
                        Locale locSpanish = new Locale("spa", "MEX");

                        // setLanguage returns LANG_AVAILABLE (0) or a higher value on success, and
                        // a negative value for missing data or an unsupported language, so any
                        // negative result is sent to the catch block.
                        if (textToSpeech.setLanguage(locSpanish) < TextToSpeech.LANG_AVAILABLE) {
                            throw new IllegalStateException("Sin voz Español(Mexico)");
                        }

                        AjustesTextToSpeak();
                    } catch (Exception e) {
                        textToSpeech.setLanguage(Locale.getDefault());

                        AjustesTextToSpeak();

                        Toast.makeText(getApplicationContext(), "ALVIBEX: instale paquete de idioma Español(Mexico) para un mejor entendimiento", Toast.LENGTH_LONG).show();

                    }

                }

            }
        });

    }

    /**
     * Returns the value stored under clave, or the given default when the key is missing, holds
     * JSON null (getString returns "null"), or the read throws. For example, with {"costo":null}
     * the result is "0", so the cost shows "$0".
     */
    private String datos(JSONObject data, String mensaje, String clave) {
        try {
            if (!data.getString(clave).equals("null")) {
                mensaje = data.getString(clave);

            }
        } catch (Exception e) {

        }
        return mensaje;
    }

    @SuppressLint("SetTextI18n")
    private void cargarDatos(){

        System.out.println("servicios "+servicio);
        try {
            data = new JSONObject(servicio);
            etxt_cliente.setText(datos(data, "Servicio sin cliente", "cliente_nombre"));
            etxt_telefono.setText(datos(data, "Cliente sin telefono", "cliente_telefono"));
            idServicio = datos(data, "null", "id");
            mensajero = datos(data, "null", "mensajero_id");
            etxt_costo.setText("$" + datos(data, "0", "costo"));
            try {
                // If the detalle array is missing or any entry lacks a key, the inner catch sets
                // the fallback texts. The client, phone and cost already set are kept, and the
                // list gets no adapter.
                JSONArray detalle = data.getJSONArray("detalle");
                List<Detalle> datadetalle = new ArrayList<>();

                for (int i = 0; i < detalle.length(); i++) {
                    JSONObject jsonObject = detalle.getJSONObject(i);
                    Detalle d = new Detalle(
                        jsonObject.getString("descripcion"),
                        jsonObject.getString("json_direccion"),
                        jsonObject.getString("json_localizacion"),
                        jsonObject.getString("tipo")
                    );
                    datadetalle.add(d);

                    // These fields are overwritten on every pass, so only the last entry's address
                    // and description are spoken.
                    direccion = jsonObject.getString("json_direccion");
                    descripcion = jsonObject.getString("descripcion");
                }

                DireccionAdapter adapter = new DireccionAdapter(this, datadetalle, "noti");

                list.setAdapter(adapter);

            } catch (Exception e) {

                direccion = "Servicio sin direccion";
                descripcion = "Servicio sin descripcion";

            }

        } catch (JSONException e) {
            // Reached only when servicio itself is not valid JSON. All four spoken and id fields
            // fall back to their defaults.
            direccion = "Servicio sin direccion";
            descripcion = "Servicio sin descripcion";
            idServicio = "null";
            mensajero = "null";
        }

    }

    private void CancelarServicio() {
        if (preferens.getDatosTextToSpeak().equals("audifonos")) {
            if (preferens.getDatosAudifonos(this)) {
                textToSpeech.speak("servicio cancelado", TextToSpeech.QUEUE_ADD, null);

                offTextVibrator();

                finish();
            }

        } else if (preferens.getDatosTextToSpeak().equals("off")) {
            Log.d("ALVIBEX", "Text to speak off");
        } else {
            textToSpeech.speak("servicio cancelado", TextToSpeech.QUEUE_ADD, null);

            offTextVibrator();

            finish();
        }
    }

    /**
     * Shows a non-cancelable dialog with a transparent background, so only the custom layout is
     * visible. After a 3000 ms delay it stops AccionServicios, opens HomeActivity and finishes.
     * The delay gives the queued phrase time to play. In "off" mode nothing is spoken, so the same
     * steps run at once. In "audifonos" mode without headphones the wait still happens, but
     * nothing is spoken.
     */
    private void AceptarServicio() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(
            new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progresdialog);

        if (preferens.getDatosTextToSpeak().equals("audifonos")) {
            if (preferens.getDatosAudifonos(this)) {
                textToSpeech.speak("servicio aceptado", TextToSpeech.QUEUE_ADD, null);
            }

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override public void run() {
                    dialog.dismiss();

                    stopService(new Intent(NotificacionDetalle.this,
                        AccionServicios.class));

                    startActivity(new Intent(
                        NotificacionDetalle.this, HomeActivity.class));
                    finish();
                }
            }, 3000);

        } else if (preferens.getDatosTextToSpeak().equals("off")) {
            Log.d("ALVIBEX", "Text to speak off");
            dialog.dismiss();

            stopService(new Intent(NotificacionDetalle.this, AccionServicios.class));

            startActivity(new Intent(NotificacionDetalle.this, HomeActivity.class));
            finish();
        } else {
            textToSpeech.speak("servicio aceptado", TextToSpeech.QUEUE_ADD, null);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override public void run() {
                    dialog.dismiss();

                    stopService(
                        new Intent(NotificacionDetalle.this, AccionServicios.class));

                    startActivity(new Intent(
                        NotificacionDetalle.this, HomeActivity.class));
                    finish();
                }
            }, 3000);
        }
    }

    /**
     * With no courier assigned, acceptance goes to the server through restFull. When a courier is
     * already set, acceptance happens locally in AceptarServicio.
     */
    private void verifyEnvio() {

        if (mensajero.equals("null")) {

            restFull.postAceptarServicio(idServicio, "noti", textToSpeech);
        } else {
            AceptarServicio();
        }
    }

    @Override
    protected void onDestroy() {

        offTextVibrator();

        super.onDestroy();
    }

    private void offTextVibrator() {
        textToSpeech.stop();
        textToSpeech.shutdown();

        vibrator.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The headset's media button acts like the accept button, and returning true consumes the
        // key.
        if (KeyEvent.KEYCODE_HEADSETHOOK == keyCode) {

            verifyEnvio();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {

        // The vibration and spoken announcement repeat on every resume, because onPause shuts both
        // down.
        setVibrator();
        setTextToSpeech();

        // The headset-plug receiver is registered only while the activity is resumed, matching the
        // unregister call in onPause.
        IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        registerReceiver(myReceiver, filter);

        super.onResume();
    }

    @Override
    public void onPause() {
        unregisterReceiver(myReceiver);

        offTextVibrator();

        super.onPause();
    }

    /**
     * Called from onInit once the language is chosen. The three phrases are queued with QUEUE_ADD,
     * so they play one after another. Any preference value other than "audifonos" or "off" speaks
     * unconditionally, while "audifonos" speaks only when getDatosAudifonos reports headphones.
     */
    private void AjustesTextToSpeak() {

        if (preferens.getDatosTextToSpeak().equals("audifonos")) {
            if (preferens.getDatosAudifonos(this)) {
                textToSpeech.speak("Tienes un nuevo servicio", TextToSpeech.QUEUE_ADD, null);
                textToSpeech.speak("dirección " + direccion, TextToSpeech.QUEUE_ADD, null);
                textToSpeech.speak("descripción " + descripcion, TextToSpeech.QUEUE_ADD, null);

            }
        } else if (!preferens.getDatosTextToSpeak().equals("off")) {
            textToSpeech.speak("Tienes un nuevo servicio", TextToSpeech.QUEUE_ADD, null);
            textToSpeech.speak("dirección " + direccion, TextToSpeech.QUEUE_ADD, null);
            textToSpeech.speak("descripción " + descripcion, TextToSpeech.QUEUE_ADD, null);
        }
    }
}

package co.alvibex.Servicios;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.util.Log;

import co.alvibex.Conexion.restFull;
import co.alvibex.Utils.DatosSharePreferens;

import java.util.Locale;

/**
 * Thirty seconds after a start, cancels the service whose id arrived with the intent, unless the
 * stored id is empty by then.
 */
public class AccionServicios extends Service {

    private restFull restFull;
    private DatosSharePreferens preferens;
    private TextToSpeech textToSpeech;

    private Handler handler;
    private Runnable runnable;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {

        // A new start replaces the engine and the pending task of the previous one.
        if (textToSpeech != null) {
            textToSpeech.shutdown();
            handler.removeCallbacks(runnable);
        }
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // On any status but ERROR, Spanish (Mexico) is tried first,
                // and the device locale is used only if that voice is missing or unsupported.
                if (status != TextToSpeech.ERROR) {
                    try {
                        Locale locale = new Locale("spa", "MEX");
                        if (textToSpeech.setLanguage(locale) < TextToSpeech.LANG_AVAILABLE) {
                            throw new IllegalStateException("Sin voz Español(Mexico)");
                        }
                    } catch (Exception e) {
                        textToSpeech.setLanguage(Locale.getDefault());
                    }
                }
            }
        });

        try {
            preferens = new DatosSharePreferens(this);
            // The id is kept in preferences, so the delayed task reads the value current at run
            // time, not the one from this start.
            preferens.setIdServicioACancelar(intent.getStringExtra("id"));
        } catch (Exception e) {
            System.out.println("idServicio: null");
        }


        restFull = new restFull(this);

        handler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                if (!preferens.getIdServicioACancelar().equals("")) {
                    restFull.postCancelarServicio(preferens.getIdServicioACancelar(), textToSpeech, getApplicationContext());
                }
            }
        };

        // Each start command schedules a new 30 000 ms task in place of the earlier one, and
        // onDestroy removes it.
        handler.postDelayed(runnable, 30000);

        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        try {
            textToSpeech.stop();
            textToSpeech.shutdown();
        } catch (Exception e) {
            Log.e("ALVIBEX", "tts null");
        }

        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

}

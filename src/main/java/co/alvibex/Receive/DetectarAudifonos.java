/*
 * Stores whether headphones are plugged in, from headset plug broadcasts. A "state" extra of 0
 * stores false, and 1 stores true and shows a toast about the voice commands. Any other value is
 * ignored, including the -1 used when the extra is absent.
 */
package co.alvibex.Receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

public class DetectarAudifonos extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared so that other broadcasts delivered to this receiver do nothing.
        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            switch (intent.getIntExtra("state", -1)) {
                case 0:
                    setDatosAudifonos(false, context);
                    break;
                case 1:
                    setDatosAudifonos(true, context);
                    Toast.makeText(context, "Auriculares conectados, podras aceptar o cancelar servicios por comando de voz: Diciendo 'aceptar' ó 'cancelar'", Toast.LENGTH_SHORT).show();
                    break;
                default:
            }
        }
    }

    /**
     * Writes the flag with apply, which saves asynchronously and reports no error.
     */
    public void setDatosAudifonos(Boolean conectados, Context context) {
        // The file and key names must match wherever the value is read.
        SharedPreferences preferencesDatosAudifonos = context.getSharedPreferences("dasdvrrfvrvrvrsdfcsfsdfdsfdscadsdsda", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencesDatosAudifonos.edit();
        editor.putBoolean("asdadasdasd", conectados);
        editor.apply();


    }
}

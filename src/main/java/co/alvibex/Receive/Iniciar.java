/*
 * Starts LocalizacionService on any broadcast it receives, but only while a session is stored; the
 * intent's action is not checked.
 */
package co.alvibex.Receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.alvibex.Servicios.LocalizacionService;
import co.alvibex.Utils.DatosSharePreferens;

public class Iniciar extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DatosSharePreferens preferens = new DatosSharePreferens(context);
        if (preferens.getSession()){
            context.startService(new Intent(context, LocalizacionService.class));
        }
    }
}

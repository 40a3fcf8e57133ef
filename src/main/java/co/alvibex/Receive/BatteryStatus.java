/*
 * Reacts to a broadcast by comparing the battery state with the stored session. With enough
 * battery and an active session it starts LocalizacionService. With low battery and a session it
 * stops that service, and if the stored courier state is "Disponible" or "Ocupado" it posts
 * "OffGps" and removes the courier's geo entry.
 */
package co.alvibex.Receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.alvibex.Conexion.restFull;
import co.alvibex.Firebase.DatabaseFirebase;
import co.alvibex.Servicios.LocalizacionService;
import co.alvibex.Utils.DatosSharePreferens;
import co.alvibex.Utils.EstadoBateria;

public class BatteryStatus extends BroadcastReceiver {

    private DatabaseFirebase firebase;
    private DatosSharePreferens preferens;
    private restFull restFull;

    @Override
    public void onReceive(Context context, Intent intent) {

        // The helpers are created anew on every broadcast, since a receiver only runs inside
        // onReceive.
        firebase = new DatabaseFirebase(context);
        preferens = new DatosSharePreferens(context);
        restFull = new restFull(context);

        if (EstadoBateria.BateriaOk(context)) {
            if (preferens.getSession()) {
                context.startService(new Intent(context, LocalizacionService.class));
            }
        }else{
            if (preferens.getSession()) {
                context.stopService(new Intent(context, LocalizacionService.class));
                // A courier already in "OffGps" or any other state is not posted again.
                if (preferens.getEstadoMensajero().equals("Disponible")||preferens.getEstadoMensajero().equals("Ocupado")) {
                    restFull.postEstadoGps("OffGps");
                    firebase.RemoveGeo();
                }
            }
        }
    }
}

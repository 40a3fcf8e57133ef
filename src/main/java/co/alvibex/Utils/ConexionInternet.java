/*
 * Reports whether the device has an active network that is connected or still connecting; no
 * active network at all counts as no connection.
 */
package co.alvibex.Utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConexionInternet {
    public static boolean hayConexion(Context contexto) {
        ConnectivityManager cm = (ConnectivityManager)
                contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }
}

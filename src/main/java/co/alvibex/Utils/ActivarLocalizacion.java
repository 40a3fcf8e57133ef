/*
 * Checks only the GPS provider. When GPS is enabled the call does nothing. Otherwise it shows a
 * long toast and opens the system location settings on top of the given activity, without
 * finishing that activity.
 */
package co.alvibex.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Toast;

public class ActivarLocalizacion {

    /**
     * With GPS off, asks the courier to turn it on and opens the location settings.
     */
    public static void localizacion(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A phone with only network location turned on still gets the prompt, because only
        // GPS_PROVIDER is tested.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(activity, "Por favor activar gps", Toast.LENGTH_LONG).show();
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }
}

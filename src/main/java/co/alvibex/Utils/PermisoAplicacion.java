/*
 * Puts the optional explanation and the permission request into one call for a single permission.
 * The toast does not wait for the user: the request follows straight after it, and the result
 * comes back later to the activity under the given code.
 */
package co.alvibex.Utils;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

public class PermisoAplicacion {

    /**
     * Requests one permission with the given code, so the activity's onRequestPermissionsResult
     * gets the answer. The message is shown first when Android says an explanation is due.
     */
    public static void getSolicitar(String permiso, String mensaje, int codigo, Activity activity) {
        // This returns false on the first request and after the user has chosen not to be asked
        // again, so no message is shown in those cases.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permiso)) {
            Toast.makeText(activity, mensaje, Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(activity, new String[]{permiso}, codigo);
    }
}

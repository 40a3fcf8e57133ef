/*
 * Builds view intents that leave the app and starts them straight from the given context. One
 * opens the store page for this app's package name; the other opens a geo query bound to a single
 * maps package.
 */
package co.alvibex.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class OpenIntentApp {

    /**
     * Opens this app's page in the store.
     */
    public static void openPlayStore(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }

    /**
     * Opens the maps app on the coordinates, with the label as the place's name.
     */
    public static void openGoogleMaps(String lat, String lng, String label, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:0,0?q=" + lat + "," + lng + "(" + Uri.encode(label) + ")"));
        intent.setPackage("com.google.android.apps.maps");
        context.startActivity(intent);
    }
}

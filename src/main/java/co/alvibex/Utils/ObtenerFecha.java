/*
 * Formats the device's current date with a US locale, so digits and separators are the same
 * whatever language the phone uses.
 */
package co.alvibex.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ObtenerFecha {

    /**
     * Today's date, e.g. "2026-12-15", which names the day's node of services.
     */
    public static String getFecha() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}

/*
 * Reads the sticky battery broadcast through a null receiver and reports whether the charge level
 * is above 15.
 */
package co.alvibex.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class EstadoBateria {

  public static boolean BateriaOk(Context context){

      IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
      Intent batteryStatus = context.registerReceiver(null, ifilter);
      int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

      // Compares the raw level with no scaling: 15 gives false, 16 gives true, and a missing extra
      // (-1) gives false.
      return level > 15;
  }

}

/*
 * Tracks the device location and writes each fix to a Firebase reference. It also reacts when GPS
 * is switched off or on by posting a GPS state through restFull. getLocalizacion builds the
 * listener and registers it, and OnDestroy unregisters it. Both work on the locationManager and
 * locationListener fields, so OnDestroy has nothing to remove until getLocalizacion has run.
 */
package co.alvibex.Utils;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import co.alvibex.Conexion.restFull;
import co.alvibex.Firebase.DatabaseFirebase;
import co.alvibex.Modelo.LocalizacionUsuario;

import com.google.firebase.database.DatabaseReference;

public class Localizacion {

    private DatabaseFirebase firebase;
    private DatosSharePreferens preferens;
    private restFull restFull;
    private Context context;
    LocationManager locationManager;
    LocationListener locationListener;

    private DatabaseReference reference;

    /**
     * Only stores its collaborators; no location updates start until getLocalizacion is called.
     */
    public Localizacion(DatabaseFirebase databaseFirebase, DatosSharePreferens datosSharePreferens,
                        restFull restFull, Context context){
        this.context = context;
        this.firebase = databaseFirebase;
        this.restFull = restFull;
        this.preferens = datosSharePreferens;
    }

    public void getLocalizacion() {

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

                if (location != null) {
                    EnviarPosicion(location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
                // This callback fires for any provider, so GPS is checked directly; enabling only
                // the network provider changes nothing. The GPS state is posted only when the
                // stored state is exactly "OffGps"; a stored "Ocupado", for example, posts
                // nothing.
                if (locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
                    if(preferens.getEstadoMensajero().equals("OffGps")){
                        restFull.postEstadoGps("Disponible");
                    }
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                // Acts only while GPS is off and the stored state is Disponible or Ocupado. It
                // posts "OffGps", removes the geo entry and shows a toast. A messenger already at
                // "OffGps" gets none of this again.
                if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                    if((preferens.getEstadoMensajero().equals("Disponible") ||
                            preferens.getEstadoMensajero().equals("Ocupado"))){
                        restFull.postEstadoGps("OffGps");
                        firebase.RemoveGeo();
                        Toast.makeText(context,"RapidEnvio: Por favor activar GPS para recibir servicios",Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        RequestLocation();
    }

    private void RequestLocation() {

        // Uses GPS, and the network provider too when it is enabled; GPS is always listened to so
        // that turning it off or on reaches the listener. Both branches need fine and
        // coarse permission granted. Updates arrive no more often than about every 2000 ms, and a
        // minimum distance of 0 means a device that isn't moving still reports.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            if (ActivityCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0,
                        locationListener);

            } else {
                // Without both permissions no updates are registered and the only feedback is this
                // toast; getLocalizacion has to run again once permission is granted.
                Toast.makeText(context,"RapidEnvio: Por favor activar permiso de localizacion en ajustes, permisos de aplicación",Toast.LENGTH_LONG).show();
            }
        } else {
            if (ActivityCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,2000, 0,
                        locationListener);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0,
                        locationListener);
            } else {
                Toast.makeText(context,"RapidEnvio: Por favor activar permiso de localizacion en ajustes, permisos de aplicación",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Does nothing when getLocalizacion never ran, as with low battery.
     */
    public void OnDestroy(){
        if (locationManager != null && ActivityCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            locationManager.removeUpdates(locationListener);
        }
    }

    private void EnviarPosicion(Location location)
    {
        // Coordinates are kept as decimal strings, for example a latitude of 4.5 becomes "4.5".
        LocalizacionUsuario localizacion = new LocalizacionUsuario(
                String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()));

        // The reference is fetched again for every fix. setValue replaces the whole value stored
        // there, so only the latest position remains.
        reference = firebase.getDatabaseReferenceLocalizacion();

        reference.setValue(localizacion);
    }
}

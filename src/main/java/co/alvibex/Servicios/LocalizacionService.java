/*
 * Runs in the background to publish the courier's position to Firebase and to track whether GPS is
 * on. onCreate builds one listener and registers it on GPS, and on the network provider when that
 * one is enabled. Each fix is written as latitude and longitude strings to the Firebase location
 * reference. The same listener handles provider toggles: enabling GPS while the stored state is
 * "OffGps" posts "Disponible", and disabling it while "Disponible" or "Ocupado" posts "OffGps" and
 * removes the geo entry. onDestroy unregisters the listener.
 */
package co.alvibex.Servicios;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import co.alvibex.Conexion.restFull;
import co.alvibex.Firebase.DatabaseFirebase;
import co.alvibex.Modelo.LocalizacionUsuario;
import co.alvibex.Utils.DatosSharePreferens;

import com.google.firebase.database.DatabaseReference;

public class LocalizacionService extends Service {

    private restFull restFull;
    private DatosSharePreferens preferens;
    private DatabaseFirebase firebase;

    /**
     * Set in getLocalizacion and read by onDestroy to unregister the listener.
     */
    LocationManager locationManager;
    LocationListener locationListener;

    private DatabaseReference reference;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it; starts carry no
        // work, since all setup happens in onCreate.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        restFull = new restFull(this);
        preferens = new DatosSharePreferens(this);
        firebase = new DatabaseFirebase(this);
        // onCreate runs once per instance, so repeated startService calls do not register the
        // listener again.
        getLocalizacion();
    }

    @Override
    public void onDestroy() {

        // removeUpdates runs only when both location permissions are granted, the same check used
        // before requesting updates.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    /**
     * Método encargado de Capturar la localización del mensajero
     */
    @SuppressWarnings("MissingPermission")
    public void getLocalizacion() {

        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    EnviarPosicion(location);
                }
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @SuppressWarnings("MissingPermission")
            @Override
            public void onProviderEnabled(String s) {

                // This callback fires for any provider, so GPS is checked again; enabling only the
                // network provider does not mark the courier available.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    if (preferens.getEstadoMensajero().equals("OffGps")) {
                        restFull.postEstadoGps("Disponible");
                    }
                }
            }

            @Override
            public void onProviderDisabled(String s) {

                // Turning off only the network provider while GPS is still on leaves the state
                // unchanged.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    if (preferens.getEstadoMensajero().equals("Disponible")||preferens.getEstadoMensajero().equals("Ocupado")) {
                        restFull.postEstadoGps("OffGps");
                        // The geo entry is removed after "OffGps" is posted, so the courier stops
                        // appearing by position.
                        firebase.RemoveGeo();
                        Toast.makeText(getApplicationContext(), "AlviBex: Por favor activar GPS para recibir servicios", Toast.LENGTH_LONG).show();
                    }
                }
            }
        };

        // Must come after the listener is built, because the requests pass it to the
        // LocationManager.
        RequestLocation();

    }

    /**
     * Método encargado de escuchar la ubicación
     */
    private void RequestLocation() {

        // Uses GPS, and the network provider too when it is enabled; GPS is always listened to so
        // that turning it off or on reaches the listener. Updates come every 2000 ms with a
        // minimum distance of 0 m, so there is no distance filter.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            // Both fine and coarse permission are required; without them the service keeps running
            // but receives no fixes.
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, locationListener);
            } else {
                Toast.makeText(getApplicationContext(),
                        "AlviBex: Por favor activar permiso de localizacion en ajustes, permisos de aplicación",
                        Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // One listener serves both providers, so fixes from either reach EnviarPosicion.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, locationListener);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, locationListener);
            } else {
                Toast.makeText(getApplicationContext(),
                        "AlviBex: Por favor activar permiso de localizacion en ajustes, permisos de aplicación",
                        Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Método encargado de guardar la ubicación en firebase
     *
     * @param location información de localización
     */
    private void EnviarPosicion(Location location) {
        // Coordinates are sent as decimal text, for example -74.08 becomes "-74.08".
        LocalizacionUsuario localizacionUsuario = new LocalizacionUsuario(
                String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()));
        // setValue overwrites the previous value, so the reference holds only the latest fix.
        reference = firebase.getDatabaseReferenceLocalizacion();
        reference.setValue(localizacionUsuario);


    }

}

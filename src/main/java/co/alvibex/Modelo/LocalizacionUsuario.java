/*
 * Immutable pair of coordinates kept as strings. Firebase reads the object through its getters, so
 * the stored keys are lat and lng.
 */
package co.alvibex.Modelo;

/**
 * Position written to the courier's geo node, with both coordinates as text.
 */
public class LocalizacionUsuario {

    private String lat, lng;

    public LocalizacionUsuario(String lat, String lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}

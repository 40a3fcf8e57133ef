/*
 * Copies a messenger record from a Firebase DataSnapshot into DatosSharePreferens. Each child that
 * exists is read and turned into a string. A missing child keeps its field's earlier value, which
 * starts as "". All nine values are then saved together.
 */
package co.alvibex.Utils;

import android.app.Activity;

import com.google.firebase.database.DataSnapshot;

public class GuardarDatosMensajero {

    private DatosSharePreferens preferens;
    /**
     * These fields live as long as the instance, so if a second snapshot lacks "email", the email
     * from an earlier call is saved again.
     */
    private String base = "";
    private String cedula = "";
    private String direccion = "";
    private String email = "";
    private String estado = "";
    private String urlFoto = "";
    private String nombreCompleto = "";
    private String placaMoto = "";
    private String telefono = "";

    public GuardarDatosMensajero(Activity activity){
        preferens = new DatosSharePreferens(activity);
    }

    public void DataSnapshotMensajero(DataSnapshot dataSnapshot) {

        if (dataSnapshot.child("base").exists()) {
            // toString lets non-text values be stored, for example a numeric 150 becomes "150".
            base = dataSnapshot.child("base").getValue().toString();
        }

        if (dataSnapshot.child("cedula").exists()) {
            cedula = dataSnapshot.child("cedula").getValue().toString();
        }

        if (dataSnapshot.child("direccion").exists()) {
            direccion = dataSnapshot.child("direccion").getValue().toString();
        }

        if (dataSnapshot.child("email").exists()) {
            email = dataSnapshot.child("email").getValue().toString();
        }

        if (dataSnapshot.child("estado").exists()) {
            estado = dataSnapshot.child("estado").getValue().toString();
        }

        if (dataSnapshot.child("foto").exists()) {
            urlFoto = dataSnapshot.child("foto").getValue().toString();
        }

        if (dataSnapshot.child("nombre_completo").exists()) {
            nombreCompleto = dataSnapshot.child("nombre_completo").getValue().toString();
        }

        if (dataSnapshot.child("placa_moto").exists()) {
            placaMoto = dataSnapshot.child("placa_moto").getValue().toString();
        }

        if (dataSnapshot.child("telefonos").exists()) {
            telefono = dataSnapshot.child("telefonos").getValue().toString();
        }

        // Saves all nine values at once, overwriting every stored profile entry, even ones the
        // snapshot lacked.
        preferens.GuardarDatosMensajero(base,cedula,direccion,email,
                estado,urlFoto,nombreCompleto,placaMoto,telefono);
    }
}

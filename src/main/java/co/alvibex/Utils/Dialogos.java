/*
 * Builds the messenger's dialogs: one to enter a base value, one to pick the Disponible or Ocupado
 * state, and a static prompt offering an app update. The first two are prefilled from
 * DatosSharePreferens and, on Aceptar, send the chosen value through restFull. Each create method
 * inflates its own layout and returns a fresh AlertDialog.
 */
package co.alvibex.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import co.alvibex.Conexion.restFull;
import co.alvibex.Firebase.DatabaseFirebase;
import co.alvibex.R;

public class Dialogos {

    private DatosSharePreferens datosSharePreferensMensajero;
    private DatabaseFirebase databaseFirebase;
    private Activity activity;
    private AlertDialog.Builder builderBase;
    private AlertDialog.Builder builderEstado;
    /**
     * Holds the state picked in the estado dialog; the row listeners change it and the Aceptar
     * listener reads it. createEstadoDialog first resets it to match the stored state.
     */
    private String estados = "";
    private restFull restFull;

    public Dialogos(Activity activity){
        this.activity = activity;
        datosSharePreferensMensajero = new DatosSharePreferens(activity);
        databaseFirebase = new DatabaseFirebase(activity);
        restFull = new restFull(activity);
    }

    public AlertDialog createBaseDialog()
    {

        builderBase = new AlertDialog.Builder(activity);
        View v =  activity.getLayoutInflater().inflate(R.layout.dialogo_cambiar_base, null);

        final EditText editTextbase = v.findViewById(R.id.edittext_base);

        editTextbase.setText(datosSharePreferensMensajero.getBaseMensajero());

        builderBase.setView(v);
        // With cancel disabled, back and outside taps don't close the dialog; only its buttons do.
        builderBase.setCancelable(false);
        builderBase.setTitle("Ingresar base");

        builderBase.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A blank field is sent as "0", while any other text, for example "150", is sent
                // as typed with no trimming, so a lone space is sent as " ".
                if(editTextbase.getText().toString().equals("")){
                    restFull.postBaseMensajero("0");
                    builderBase.setCancelable(true);
                } else {
                    restFull.postBaseMensajero(editTextbase.getText().toString());
                    builderBase.setCancelable(true);
                }
            }
        }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                builderBase.setCancelable(true);
            }
        });

        return builderBase.create();
    }

    public AlertDialog createEstadoDialog()
    {
        builderEstado = new AlertDialog.Builder(activity);
        View v =  activity.getLayoutInflater().inflate(R.layout.dialogo_estado,null);

        final RelativeLayout disponible = v.findViewById(R.id.id_estado_disponible);
        final RelativeLayout ocupado = v.findViewById(R.id.id_estado_ocupado);
        final RadioButton radiodisponible = v.findViewById(R.id.id_radio_disponible);
        final RadioButton radioocupado = v.findViewById(R.id.id_radio_ocupado);

        builderEstado.setView(v);
        builderEstado.setCancelable(false);
        builderEstado.setTitle("Estado mensajero");

        // Any stored state other than exactly "Disponible", including "" or "OffGps", preselects
        // Ocupado.
        if(datosSharePreferensMensajero.getEstadoMensajero().equals("Disponible")){
            radiodisponible.setChecked(true);
            radioocupado.setChecked(false);
            estados = "Disponible";
        } else {
            radioocupado.setChecked(true);
            radiodisponible.setChecked(false);
            estados = "Ocupado";
        }

        // Tapping a whole row selects that option; both buttons are set each time so exactly one
        // stays checked.
        disponible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radiodisponible.setChecked(true);
                radioocupado.setChecked(false);
                estados = "Disponible";
            }
        });

        ocupado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radiodisponible.setChecked(false);
                radioocupado.setChecked(true);
                estados = "Ocupado";
            }
        });

        builderEstado.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Sends the selected state even when it equals the stored one.
                restFull.postEstadoMensajero(estados);
                builderEstado.setCancelable(true);
            }
        }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                builderEstado.setCancelable(true);
            }
        });

        return builderEstado.create();
    }

    /**
     * Static because it needs only a Context; "Si" opens the store page via OpenIntentApp, and
     * "No" has no listener, so it just closes the dialog.
     */
    public static AlertDialog dialogVersionApp(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Mensaje");
        builder.setMessage("Existe una nueva versión de la aplicación, ¿Desea actualizarla?.");
        builder.setCancelable(false);

        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                OpenIntentApp.openPlayStore(context);
            }
        }).setNegativeButton("No", null);

        return builder.create();
    }
}

/*
 * Shows one card per Detalle, each with its type, address text and description, and can open the
 * stored location in Google Maps. getView fills each row, and the actividad string passed at
 * construction decides whether a row reacts to taps. On a tap, the row's location text is read as
 * JSON. If it parses, the dialog method builds a confirmation, and only the user's Accept passes
 * the coordinates and address on to OpenIntentApp. The list handed to the constructor is the same
 * one getView indexes by position.
 */
package co.alvibex.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.alvibex.Modelo.Detalle;
import co.alvibex.R;
import co.alvibex.Utils.OpenIntentApp;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DireccionAdapter extends ArrayAdapter {
    private List<Detalle> datos;
    private Context context;
    /**
     * Picks the row behavior: "noti" makes rows inert, and any other value turns on the map tap.
     * It must not be null, since getView calls equals on it for every row.
     */
    private String actividad;

    public DireccionAdapter(Context context, List<Detalle> datos, String actividad) {
        super(context, R.layout.item_direccion,datos);
        this.context = context;
        this.datos = datos;
        this.actividad = actividad;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no row keeps a
        // listener from an earlier position. Inflating with a null parent means the root's layout
        // params are not applied against the list.
        View vista = LayoutInflater.from(context).inflate(R.layout.item_direccion, null);


        CardView cardView = vista.findViewById(R.id.cardview_id_direccion);
        cardView.setBackgroundColor(context.getResources().getColor(R.color.transparente));

        TextView tipo = vista.findViewById(R.id.tipo);
        tipo.setText(datos.get(position).getTipo());

        TextView direccion = vista.findViewById(R.id.direccion);
        // This same address text later becomes the marker label passed to the map.
        direccion.setText(datos.get(position).getJson_direccion());

        TextView descripcion = vista.findViewById(R.id.descripcion);
        descripcion.setText(datos.get(position).getDescripcion());

        LinearLayout layout = vista.findViewById(R.id.posicion_detalle);

        // In "noti" mode no listener is attached, and the freshly inflated row is also made
        // disabled and non-clickable.
        if (actividad.equals("noti")) {
            layout.setEnabled(false);
            layout.setClickable(false);
        }else{
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A location stored as the JSON text of an empty string, two quote characters,
                    // counts as absent and goes straight to the toast without a parse.
                    if(!datos.get(position).getJson_localizacion().equals("\"\"")){
                        System.out.println("mapa "+datos.get(position).getJson_localizacion());
                        try
                        {
                            // The location must be a JSON object with "lat" and "lng" members. If
                            // parsing fails or either member is missing, the tap shows the same
                            // toast as a location that was never stored.
                            JSONObject jsonObject = new JSONObject(datos.get(position).getJson_localizacion());
                            String lat = jsonObject.getString("lat");
                            String lng = jsonObject.getString("lng");

                            // Latitude and longitude stay strings exactly as stored. The map opens
                            // only if the user accepts the dialog.
                            dialog(lat,lng,datos.get(position).getJson_direccion()).show();

                        }catch (JSONException e){
                            System.out.println(e.getMessage());
                            Toast.makeText(context,"Ubicacion no encontrada",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(context,"Ubicacion no encontrada",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        return vista;
    }



    /**
     * Builds the confirmation without showing it. Because it is not cancelable, back and outside
     * taps do not close it, so the user must press Accept or Cancel. Accept forwards lat, lng and
     * label with the adapter's context.
     */
    private android.support.v7.app.AlertDialog dialog(final String lat, final String lng, final String label){
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle("Mensaje");
        builder.setMessage("Desea ver dirección en el mapa");
        builder.setCancelable(false);
        builder.setPositiveButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        OpenIntentApp.openGoogleMaps(lat,lng,label,context);

                        builder.setCancelable(true);

                    }
                }).setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        builder.setCancelable(true);


                    }
                });
        return builder.create();
    }

}

/*
 * Binds one service record to a card row and sets what a tap on the row does. The text setters
 * each write one field into its view. setPosicion styles the card from the record's state and
 * attaches the click handlers. It also stores the activity that those handlers later use, so it
 * must run before the row can be tapped. A tap either shows a snackbar, asks to accept a free
 * service over the REST client, or hands the record to DetallePedidoActivity and closes the
 * current screen.
 */
package co.alvibex.Adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.alvibex.Actividades.DetallePedidoActivity;
import co.alvibex.Conexion.restFull;
import co.alvibex.Modelo.Servicios;
import co.alvibex.R;

public class RecyclerServicios extends RecyclerView.ViewHolder {

    private View mView;
    private Activity activity;
    private TextToSpeech textToSpeech;

    public RecyclerServicios(View itemView) {
        super(itemView);
        mView = itemView;



    }

    public void setCliente_nombre(String cliente_nombre) {
        TextView post_cliente_nombre = mView.findViewById(R.id.cliente_id);
        post_cliente_nombre.setText(cliente_nombre);

    }
    public void setCosto(String costo){
        TextView post_costo = mView.findViewById(R.id.txv_costo);
        // Prefixes the raw text, so "15000" displays as "$ 15000". No number formatting is
        // applied.
        post_costo.setText("$ "+costo);
    }

    public void setCreated_at(String created_at) {
        // Expects a date and a time separated by a space, for example "D T", which gives parts
        // {"D","T"}. With more spaces only the second piece reaches the time view. With no space,
        // parts has a single element and parts[1] throws.
        String[] parts = created_at.split(" ");
        TextView post_fecha = mView.findViewById(R.id.created_at_fecha);
        post_fecha.setText(parts[0]);
        TextView post_hora = mView.findViewById(R.id.created_at_hora);
        post_hora.setText(parts[1]);
    }

    public void setid(int id){
        TextView post_id = mView.findViewById(R.id.id);
        // The int is shown as plain decimal text.
        post_id.setText(String.valueOf(id));
    }

    public void setTipo_servicio(String tipo_servicio){
        TextView post_tipo_servicio = mView.findViewById(R.id.txv_tipo);
        post_tipo_servicio.setText(tipo_servicio);
    }

    public void setDireccion(String direccion){
        TextView post_direccion = mView.findViewById(R.id.direccion_origen);
        post_direccion.setText(direccion);
    }
    /**
     * Resolves a color resource through the given activity and applies it to one text view in this
     * row.
     */
    private void textColor(int campo, Activity activity, int color){
        TextView textview = mView.findViewById(campo);
        textview.setTextColor(activity.getResources().getColor(color));
    }


    /**
     * Each call rebinds the styling and replaces both listeners, so a recycled holder takes on the
     * new record's state. Both data's state and libre must be non-null, because equals is called
     * on them.
     */
    public void setPosicion(final Activity activity, final Servicios data, final String libre) {
        this.activity = activity;

        LinearLayout linearLayout = mView.findViewById(R.id.id_linearPedidos);


        CardView cardView = mView.findViewById(R.id.cardview_id);

        // Only "Asignado" gets the colored card and light text. Every other state gets the
        // translucent white card and dark text, also when the holder showed an "Asignado" one.
        if (data.getEstado().equals("Asignado")) {
            cardView.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimarytrasparente));

            textColor(R.id.text_id,activity,R.color.white);
            textColor(R.id.id,activity,R.color.white);
            textColor(R.id.txv_tipo,activity,R.color.whitesecondary);
            textColor(R.id.txv_costo,activity,R.color.whitesecondary);
            textColor(R.id.text_cliente,activity,R.color.white);
            textColor(R.id.cliente_id,activity,R.color.whitesecondary);
            textColor(R.id.text_direccion,activity,R.color.white);
            textColor(R.id.direccion_origen,activity,R.color.whitesecondary);
            textColor(R.id.created_at_fecha,activity,R.color.whitesecondary);
            textColor(R.id.created_at_hora,activity,R.color.whitesecondary);


        }else{
            cardView.setBackgroundColor(activity.getResources().getColor(R.color.whitetransparente));

            textColor(R.id.text_id,activity,android.R.color.primary_text_light);
            textColor(R.id.id,activity,android.R.color.primary_text_light);
            textColor(R.id.txv_tipo,activity,android.R.color.secondary_text_light);
            textColor(R.id.txv_costo,activity,android.R.color.secondary_text_light);
            textColor(R.id.text_cliente,activity,android.R.color.primary_text_light);
            textColor(R.id.cliente_id,activity,android.R.color.secondary_text_light);
            textColor(R.id.text_direccion,activity,android.R.color.primary_text_light);
            textColor(R.id.direccion_origen,activity,android.R.color.secondary_text_light);
            textColor(R.id.created_at_fecha,activity,android.R.color.secondary_text_light);
            textColor(R.id.created_at_hora,activity,android.R.color.secondary_text_light);
        }


        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in this order: a finished service only shows a snackbar, even if
                // libre is "Libre".
                if(data.getEstado().equals("Finalizado")){
                    Snackbar.make(RecyclerServicios.this.activity.findViewById(R.id.datos_pedidos), "Servicio finalizado",
                            Snackbar.LENGTH_SHORT).show();
                } else if (libre.equals("Libre")){
                    dialogAceptarServicioLibre(RecyclerServicios.this.activity, String.valueOf(data.getId())).show();
                } else {

                    // The record reaches the detail screen through a static field set before the
                    // activity starts, not through intent extras.
                    DetallePedidoActivity.servicios = data;
                    Intent intent = new Intent(RecyclerServicios.this.activity.getApplicationContext(), DetallePedidoActivity.class);
                    // The start goes through the application context, not an activity, so Android
                    // requires NEW_TASK here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    RecyclerServicios.this.activity.getApplicationContext().startActivity(intent);
                    // Finishing the list activity means it is not left under the detail screen.
                    RecyclerServicios.this.activity.finish();

                }
            }
        });

        linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Returning false leaves the long press unconsumed, so releasing it still triggers
                // the normal click.
                return false;
            }
        });

    }

    /**
     * Dialogo para aceptar un servicio libre.
     */
    private AlertDialog dialogAceptarServicioLibre(final Activity act, final String idServicio){
        // One client is created each time the dialog is built, tied to the given activity.
        final restFull rest = new restFull(act);
        final AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("Mensaje");
        // Not cancelable, so the dialog closes only through Accept or Cancel.
        builder.setCancelable(false);
        builder.setMessage("¿Desea Aceptar servicio?");
        builder.setPositiveButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Sends the service id as text with "home" and null. This handler does
                        // nothing after starting the request and reads no result.
                        rest.postAceptarServicio(idServicio,"home", null);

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

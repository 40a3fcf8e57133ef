/*
 * Order detail screen that shows the customer, phone, cost and address list of the order held in
 * the static servicios field, and lets the courier call the customer or finish the order.
 * cargarDatosServicio copies servicios into the views on create and again on every resume, and
 * falls back to HomeActivity if that fails. The call button validates the phone text, then
 * VerificarPermisos either calls at once or asks for CALL_PHONE and continues in
 * onRequestPermissionsResult. Finishing the order is handed to restFull with the order id.
 */
package co.alvibex.Actividades;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import co.alvibex.Adapter.DireccionAdapter;
import co.alvibex.Conexion.restFull;
import co.alvibex.Modelo.Detalle;
import co.alvibex.Modelo.Servicios;
import co.alvibex.R;
import co.alvibex.Utils.Constantes;
import co.alvibex.Utils.PermisoAplicacion;

public class DetallePedidoActivity extends AppCompatActivity {

    private TextView etxt_tipo,etxt_costo,etxt_cliente,etxt_telefono;
    private LinearLayout linearLayout;
    private Toolbar toolbar;
    private ListView list;
    /**
     * Nothing in this class assigns it; it is read on every load and when finishing the order.
     */
    public static Servicios servicios;
    private Spinner spinner;
    private restFull restFull;
    ArrayAdapter<Detalle> mLeadsAdapter;


    private void init(){
        etxt_tipo = findViewById(R.id.tipo_detalle);
        etxt_costo = findViewById(R.id.costo_detalle);
        etxt_cliente = findViewById(R.id.cliente_detalle);
        etxt_telefono = findViewById(R.id.cliente_telefono);
        linearLayout = findViewById(R.id.btn_llamar_cliente);
        toolbar = findViewById(R.id.id_toolbar_detalle);
        list = findViewById(R.id.list_direccion);
        restFull = new restFull(this);


        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length is checked first: a number under 10 characters is rejected, while the
                // text "Cliente sin telefono" (20 characters) passes that test and is caught by
                // the second branch before any call.
                if(etxt_telefono.getText().length() < 10){
                    Toast.makeText(getApplicationContext(),"Numero de telefono invalido, debe contener 10 numeros",Toast.LENGTH_LONG).show();
                }else if (etxt_telefono.getText().toString().equals("Cliente sin telefono")){
                    Toast.makeText(getApplicationContext(),"No se registro numero de telefono",Toast.LENGTH_LONG).show();
                }else{
                    VerificarPermisos();
                }
            }
        });
    }
    private void callPhone(){

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:"+etxt_telefono.getText().toString()));
        // ACTION_CALL dials directly and needs CALL_PHONE, so the grant is checked again and the
        // method returns silently when it is missing.
        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(callIntent);
    }

    private void VerificarPermisos(){
        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            callPhone();
        }else{
            // The request code must match the branch in onRequestPermissionsResult.
            PermisoAplicacion.getSolicitar(android.Manifest.permission.CALL_PHONE,"Sin el permiso de llamada no puede llamar al cliente",Constantes.REQUEST_PERMISO_CALL,this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == Constantes.REQUEST_PERMISO_CALL){
            // The call only goes ahead when exactly one result came back and it is a grant; a
            // refusal shows a hint and closes this screen.
            if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone();
            }else{
                Toast.makeText(getApplicationContext(),"AlviBex: Por favor activar permiso de llamada en ajustes, permisos de aplicación",Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_pedido);
        init();
        toolbar();


        // Data is loaded here and again in onResume, so the views are filled twice on first start;
        // onResume keeps them in step with servicios when the user returns.
        cargarDatosServicio();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cargarDatosServicio();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void cargarDatosServicio(){
        try {

            // Name and phone are only overwritten when non-empty, so a blank value leaves the text
            // the view already shows.
            if (servicios.getCliente_nombre() != null && !servicios.getCliente_nombre().isEmpty()) {
                etxt_cliente.setText(servicios.getCliente_nombre());
            }

            if (servicios.getCliente_telefono() != null && !servicios.getCliente_telefono().isEmpty()) {
                etxt_telefono.setText(servicios.getCliente_telefono());
            }

            etxt_costo.setText("$ "+servicios.getCosto());

            DireccionAdapter adapter = new DireccionAdapter(this,servicios.getDetalle(),"detalle");

            list.setAdapter(adapter);
        }catch (Exception ex){
            startActivity(new Intent(this,HomeActivity.class));
            finish();
        }
    }

    private void toolbar (){
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The close icon replaces the up arrow; a tap on it is handled in
            // onOptionsItemSelected the same way as the back key.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_dark);
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detalle, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                startActivity(new Intent(this,HomeActivity.class));
                finish();
                break;
            case R.id.id_finalizar:
                // The order id is turned into text before sending; this screen stays open while
                // restFull handles the request.
                finalizarServicio(String.valueOf( servicios.getId()));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to HomeActivity exactly like the close icon, and returning true consumes the
        // event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this,HomeActivity.class));
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    protected void finalizarServicio(String id){
        restFull.postFinalizarServicio(id);
    }
}

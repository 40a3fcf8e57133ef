/*
 * Main screen: it builds the shared helpers, asks for location permission, shows the paged
 * fragments, saves the courier's data and passes the app version to DatabaseFirebase. init hands
 * the same DatabaseFirebase, DatosSharePreferens and restFull instances to Localizacion, so the
 * activity and Localizacion work on the same objects. Location tracking starts only when
 * permission is held and the battery check passes; otherwise a Disponible or Ocupado courier is
 * reported as OffGps. The options menu gates the status dialog on the stored courier status and
 * opens settings or the base dialog.
 */
package co.alvibex.Actividades;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import co.alvibex.Adapter.ViewPagerAdapter;
import co.alvibex.Conexion.restFull;
import co.alvibex.Firebase.DatabaseFirebase;
import co.alvibex.R;
import co.alvibex.Servicios.LocalizacionService;
import co.alvibex.Utils.ActivarLocalizacion;
import co.alvibex.Utils.Constantes;
import co.alvibex.Utils.DatosSharePreferens;
import co.alvibex.Utils.Dialogos;
import co.alvibex.Utils.EstadoBateria;
import co.alvibex.Utils.Localizacion;
import co.alvibex.Utils.PermisoAplicacion;

public class HomeActivity extends AppCompatActivity {
    private DatabaseFirebase databaseFirebase;
    private DatosSharePreferens preferens;
    private Dialogos dialogos;
    private restFull restFull;
    private Localizacion localizacion;

    private void init(){
        databaseFirebase = new DatabaseFirebase(this);
        preferens = new DatosSharePreferens(this);
        dialogos = new Dialogos(this);
        restFull = new restFull(this);
        // Localizacion gets these same instances rather than its own, and init must run before
        // VerificarPermisos and onDestroy, which use it.
        localizacion = new Localizacion(databaseFirebase,preferens,restFull,this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbar();
        // init follows toolbar and comes before every other step, because each of them uses a
        // helper it creates.
        init();

        VerificarPermisos();
        SwipeView();
        DatosMensajero();
        verifyVersion();
    }



    @Override
    public void onDestroy() {
        // Releases the location helper and the version listener before the activity is torn down.
        localizacion.OnDestroy();
        databaseFirebase.RemoveVersion();
        super.onDestroy();

    }



    private void DatosMensajero() {
        databaseFirebase.guardarDatosMensajero();
    }

    private void toolbar (){
        Toolbar toolbar = findViewById(R.id.id_toolbar_home);
        setSupportActionBar(toolbar);
    }

    private void SwipeView(){
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        ViewPager mViewPager = findViewById(R.id.id_viewpager_home);
        mViewPager.setAdapter(adapter);
        // Opens on the second page, index 1, instead of the first.
        mViewPager.setCurrentItem(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.id_menu_estado:
                // Statuses "Multado", "OffLine" and "OffGps" each show a message and block the
                // status dialog; any other stored status opens it.
                if(preferens.getEstadoMensajero().equals("Multado")){
                    Toast.makeText(getApplicationContext(),"Se encuentra multado, contacte con su administrador",Toast.LENGTH_LONG).show();
                }else if(preferens.getEstadoMensajero().equals("OffLine")){
                    Toast.makeText(getApplicationContext(),"Contacta con el Adminstrador para activar tu dia de trabajo",Toast.LENGTH_LONG).show();
                }else if(preferens.getEstadoMensajero().equals("OffGps")){
                    Toast.makeText(getApplicationContext(),"Por favor activar gps",Toast.LENGTH_LONG).show();
                }else{
                    dialogos.createEstadoDialog().show();
                }
                break;
            case R.id.id_menu_cambiar_base:
                dialogos.createBaseDialog().show();
                break;
            case R.id.id_menu_ajustes:
                //Ajustes
                startActivity(new Intent(getApplicationContext(), AjustesActivity.class));
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    private void VerificarPermisos(){
        // Both fine and coarse location must already be granted to start tracking, but only fine
        // location is requested when either is missing.
        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                ) {
            IniciarServiciosLocalizacion();
        }else{
            // The request code must match the branch in onRequestPermissionsResult.
            PermisoAplicacion.getSolicitar(android.Manifest.permission.ACCESS_FINE_LOCATION,"Sin el permiso de localizacion no puedo obtener tu ubicación y hacer seguimiento de trabajo",Constantes.REQUEST_PERMISO_LOCALIZACION,this);
        }
    }

    private void IniciarServiciosLocalizacion() {

        // With enough battery it turns on location, reads the position and starts
        // LocalizacionService; otherwise no tracking starts.
        if(EstadoBateria.BateriaOk(this)) {
            ActivarLocalizacion.localizacion(this);
            localizacion.getLocalizacion();
            startService(new Intent(this, LocalizacionService.class));
        }else{
            // Only a Disponible or Ocupado courier is switched to OffGps on the server and has
            // RemoveGeo called; other statuses are left unchanged.
            if(preferens.getEstadoMensajero().equals("Disponible") ||
                    preferens.getEstadoMensajero().equals("Ocupado")){
                restFull.postEstadoGps("OffGps");
                databaseFirebase.RemoveGeo();
            }
            Toast.makeText(getApplicationContext(),"AlviBex: no se puede obtener la ubicación, nivel de bateria bajo.",Toast.LENGTH_LONG).show();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == Constantes.REQUEST_PERMISO_LOCALIZACION){
            // Needs exactly one result that is a grant; a refusal shows a hint and closes the home
            // screen.
            if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                IniciarServiciosLocalizacion();
            }else{
                Toast.makeText(getApplicationContext(),"AlviBex: Por favor activar permiso de localizacion en ajustes, permisos de aplicación",Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back just finishes this screen without opening another one; returning true stops the
            // default handling.
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    //Revisar version
    private void verifyVersion( ) {
        // The version is a fixed string here rather than read from the package, so a new release
        // has to change it in this line.
        String versionApp = "2.1.26";
        databaseFirebase.getVersionOld(versionApp);
    }
}

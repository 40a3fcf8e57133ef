/*
 * Runs the login screen for courier accounts. onCreate inflates the layout and binds the views in
 * init, then skips straight to HomeActivity if a session is already stored. Otherwise the login
 * button checks that both fields are filled and posts the email, password and device push token
 * with Retrofit. Only a reply with body status 200 and tipo "mensajero" saves the session and
 * opens HomeActivity. Every other outcome brings the form back and shows a toast. ShowProgressBar
 * and HideProgressBar swap the spinner and the form container, so only one of them is visible at a
 * time.
 */
package co.alvibex.Actividades;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.alvibex.Conexion.RestApi.InterfaceDatos;
import co.alvibex.Modelo.RestModelo;
import co.alvibex.R;
import co.alvibex.Utils.DatosSharePreferens;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {


    private EditText etxt_correo, etxt_contrasena;
    private Button btn_login;
    private TextView textView;
    private Retrofit retrofit;
    /**
     * Holds the most recent login request; a new call object replaces it on each attempt.
     */
    private Call<RestModelo> modelLoginCall;
    private ProgressBar progress_login;
    private DatosSharePreferens preferens;
    private LinearLayout linearLayout;


    /**
     * Must run after setContentView, because findViewById needs the inflated layout. It must also
     * run before startActivityHome, which reads preferens.
     */
    private void init() {

        preferens = new DatosSharePreferens(this);

        etxt_correo = findViewById(R.id.etxt_correo);

        etxt_contrasena = findViewById(R.id.etxt_contrasena);

        textView = findViewById(R.id.txt_olvidar_login);

        textView.setOnClickListener(this);

        progress_login = findViewById(R.id.progress_login);

        btn_login = findViewById(R.id.btn_ingresar);

        btn_login.setOnClickListener(this);

        linearLayout = findViewById(R.id.id_linear_login);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        MultiDex.install(this);

        init();

        // If a session is stored, the activity finishes here and the login form is never used.
        startActivityHome();
    }

    private void startActivityHome() {
        if (preferens.getSession()) {
            starActivity();
        }
    }

    @Override
    public void onClick(View view) {
        // Both the forgot-password text and the login button use this activity as their listener,
        // so the view id picks the action.
        switch (view.getId()) {
            case R.id.txt_olvidar_login:
                dialogOlvidarPass().show();
                break;
            case R.id.btn_ingresar:
                ingresar();
                break;
            default:
                break;
        }
    }

    /**
     * A new dialog is built on every tap. It only tells the user to contact an administrator and
     * makes no request.
     */
    private AlertDialog dialogOlvidarPass() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Mensaje");
        builder.setMessage("Contacta con tu administrador para reestablecer tu contraseña");
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.setCancelable(true);
            }
        });

        return builder.create();
    }


    public void ingresar() {

        // Only an exactly empty string counts as missing, so a field holding spaces passes. The
        // email is checked first, and only the first empty field gets focus and an error. No
        // request is sent in either case.
        if (etxt_correo.getText().toString().equals("")) {
            etxt_correo.requestFocus();
            etxt_correo.setError("Ingrese un correo");
        } else if (etxt_contrasena.getText().toString().equals("")) {
            etxt_contrasena.requestFocus();
            etxt_contrasena.setError("Ingrese una contraseña");
        } else {
            IniciarLogin(etxt_correo.getText().toString(), etxt_contrasena.getText().toString());
        }

    }
    private void IniciarLogin(String email, String password) {
        // The form stays hidden while the request runs. Each failure branch below calls
        // HideProgressBar to restore it, but the success path leaves it hidden because the
        // activity finishes.
        ShowProgressBar();
        retrofit = new Retrofit.Builder()
                .baseUrl("https://app.courier.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        InterfaceDatos interfaceDatos = retrofit.create(InterfaceDatos.class);

        // The third argument is the device's push-messaging token, which the server receives along
        // with the credentials.
        modelLoginCall = interfaceDatos.postLogin(email, password, FirebaseInstanceId.getInstance().getToken());

        // The request runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, so the views can be touched directly.
        modelLoginCall.enqueue(new Callback<RestModelo>() {
            @Override public void onResponse(Call<RestModelo> call, Response<RestModelo> response) {

                if (response.isSuccessful()) {
                    RestModelo modelo = response.body();

                    // A successful HTTP reply is not enough: the body carries its own status. Any
                    // value other than 200 shows the server's error text.
                    if (modelo.getStatus() == 200) {

                        try {
                            // data arrives as a JSON string and is parsed again. If any key read
                            // below is missing, a JSONException is thrown and the generic error
                            // toast is shown.
                            JSONObject object = new JSONObject(
                                modelo.getData());

                            // Only courier accounts may log in. For example, tipo "cliente" saves
                            // nothing and only shows a toast.
                            if (object.getString("tipo").equals("mensajero")) {
                                preferens.GuardarSession(
                                    object.getString("id"),
                                    object.getString("base_datos"),
                                    object.getString("tipo"),
                                    object.getString("activo"),
                                    object.getString("token"),
                                    object.getString("mensajero_id")
                                );
                                starActivity();
                            } else {
                                HideProgressBar();
                                Toast.makeText(LoginActivity.this,
                                    "Inicie sesion con una cuenta de mensajero", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            HideProgressBar();
                            Toast.makeText(LoginActivity.this,
                                "Error al iniciar sesion, intente nuevamente", Toast.LENGTH_SHORT).show();

                        }

                    } else {
                        HideProgressBar();
                        Toast.makeText(LoginActivity.this, modelo.getError(),
                            Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // This branch covers HTTP replies outside the 2xx range.
                    HideProgressBar();
                    Toast.makeText(LoginActivity.this,
                        "Error al iniciar sesion, intente nuevamente", Toast.LENGTH_SHORT).show();

                }
            }
            // This branch covers cases where no reply was received at all, such as no network or a
            // timeout.
            @Override public void onFailure(Call<RestModelo> call, Throwable t) {
                HideProgressBar();
                Toast.makeText(LoginActivity.this,
                    "Error de conexión con el servidor, compruebe conexión a intenet", Toast.LENGTH_SHORT).show();

            }
        });

    }
    /**
     * These flags clear the task, so pressing back in HomeActivity cannot return to the login
     * screen. finish closes this instance as well.
     */
    public void starActivity() {
        Intent i = new Intent(this,HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    private void ShowProgressBar() {
        progress_login.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.GONE);
    }

    private void HideProgressBar() {
        progress_login.setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);
    }

}

/*
 * Settings screen where the user opens the profile, chooses how text-to-speech output is played,
 * and logs out. init reads the stored speech mode from DatosSharePreferens to fill the summary
 * label. dialogSpeakAjustes lets the user pick a new mode, writes it back to that preference and
 * updates the same label. Leaving by the toolbar arrow or the back key goes through
 * finishActivity, which reopens HomeActivity, because HomeActivity finishes itself when it opens
 * this screen.
 */
package co.alvibex.Actividades;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.alvibex.Conexion.restFull;
import co.alvibex.R;
import co.alvibex.Utils.DatosSharePreferens;

public class AjustesActivity extends AppCompatActivity implements View.OnClickListener {

    private restFull restFull;
    private DatosSharePreferens preferens;
    private LinearLayout perfil, textAspeak, cerrarSesion;
    private TextView textViewSpeak;
    /**
     * Held in a field so the option listeners built in dialogSpeakAjustes can dismiss their own
     * dialog; it is replaced each time the dialog opens.
     */
    private Dialog dialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajustes);
        toolbar();
        init();
    }

    private void init() {
        preferens = new DatosSharePreferens(this);
        restFull = new restFull(this);

        perfil = findViewById(R.id.btn_perfil);
        perfil.setOnClickListener(this);

        textAspeak = findViewById(R.id.btn_text_to_speak);
        textAspeak.setOnClickListener(this);

        cerrarSesion = findViewById(R.id.btn_cerrar_sesion);
        cerrarSesion.setOnClickListener(this);

        textViewSpeak = findViewById(R.id.txt_content_texto_voz);

        // The stored mode maps to the label three ways: "audifonos" and "off" have their own text,
        // and any other value, including "vocinas", gets the speakers-and-headphones text;
        // dialogSpeakAjustes uses the same mapping.
        if(preferens.getDatosTextToSpeak().equals("audifonos")){
            textViewSpeak.setText("Reproducir voz solo con audifonos");
        }else if(preferens.getDatosTextToSpeak().equals("off")){
            textViewSpeak.setText("No reproducir texto a voz");
        }else{
            textViewSpeak.setText("Reproducir voz con audifonos y vocinas");
        }

    }

    private void toolbar() {
        Toolbar toolbar = findViewById(R.id.id_toolbar_ajustes);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home arrow is handled; it goes through finishActivity so HomeActivity is
        // reopened instead of just closing this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishActivity();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default back handling does not also run
        // after finishActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishActivity() {
        // HomeActivity is started before finish so the user lands back on it, since it finished
        // itself when it opened settings.
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btn_perfil:
                // These flags clear the current task and start PerfilActivity as the root of a new
                // one, so this settings screen leaves the back stack.
                startActivity(new Intent(getApplicationContext(), PerfilActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                break;
            case R.id.btn_text_to_speak:
                dialogSpeakAjustes();
                break;
            case R.id.btn_cerrar_sesion:
                restFull.getLogout();
                break;
        }
    }

    private void dialogSpeakAjustes() {
        // A new dialog is built on every tap from the dialogo_text_to_speak layout, inflated with
        // no parent view.
        dialog = new Dialog(this,R.style.theme_dialog);
        View view = getLayoutInflater().inflate(R.layout.dialogo_text_to_speak,null);
        dialog.setContentView(view);
        dialog.setTitle("Mensaje");

        RelativeLayout audifonos = view.findViewById(R.id.id_btn_texto_voz_audifonos);
        RelativeLayout vocinas = view.findViewById(R.id.id_btn_texto_voz_vocinas);
        RelativeLayout off = view.findViewById(R.id.id_btn_texto_voz_off);

        RadioButton audifonosradio = view.findViewById(R.id.id_radio_texto_voz_audifonos);
        RadioButton vocinasradio = view.findViewById(R.id.id_radio_texto_voz_vocinas);
        RadioButton offradio = view.findViewById(R.id.id_radio_texto_voz_off);

        // Pre-checks the radio button that matches the stored mode, with the same three-way
        // mapping as init, so an unknown stored value shows the speakers option checked.
        if(preferens.getDatosTextToSpeak().equals("audifonos")){
            audifonosradio.setChecked(true);
            vocinasradio.setChecked(false);
            offradio.setChecked(false);
        }else if(preferens.getDatosTextToSpeak().equals("off")){
            audifonosradio.setChecked(false);
            vocinasradio.setChecked(false);
            offradio.setChecked(true);
        }else{
            audifonosradio.setChecked(false);
            vocinasradio.setChecked(true);
            offradio.setChecked(false);
        }


        // Each option row saves its mode string, sets the settings label to match and closes the
        // dialog; the listeners are on the rows, not on the radio buttons.
        audifonos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferens.setDatosTextToSpeak("audifonos");
                textViewSpeak.setText("Reproducir voz solo con audifonos");
                dialog.dismiss();
            }
        });

        vocinas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferens.setDatosTextToSpeak("vocinas");
                textViewSpeak.setText("Reproducir voz con audifonos y vocinas");
                dialog.dismiss();
            }
        });

        off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferens.setDatosTextToSpeak("off");
                textViewSpeak.setText("No reproducir texto a voz");
                dialog.dismiss();
            }
        });
        dialog.show();


    }
}

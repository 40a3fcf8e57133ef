/*
 * Screen that only shows the actvity_historial_servicios layout, with no logic of its own.
 */
package co.alvibex.Actividades;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import co.alvibex.R;

public class HistorialServiciosActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_historial_servicios);
    }
}

/*
 * Shows a "service unavailable" screen with a toolbar, offers a "more information" action that
 * opens AyudaActivity, and closes when the user navigates up.
 */
package ar.edu.ixterio.semmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import ar.edu.ixterio.semmobile.lamatanza.R;

/**
 * Luego de un proceso de notificación de error se presentará la opción
 * de ver alguna información. La opción <strong>Más información</strong> incluye
 * algún detalle sobre el problema o como resolverlo.
 *
 */
@Keep
public class ServicioNoDisponibleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicio_no_disponible);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(myToolbar);

    }

    /**
     * Muestra la activity <strong>Ayuda</strong>. En esta se muestra un detalle
     * sobre el probleme o como resolveralo.
     *
     * @param view Vista disparadora
     */
    public void masInformacion (View view) {
        // AyudaActivity opens on top and this screen stays in the back stack, so pressing back
        // returns here.
        Intent i = new Intent(this, AyudaActivity.class);
        startActivity(i);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation simply finishes this screen, returning to whichever activity started it.
        finish();
        return false;
    }
}

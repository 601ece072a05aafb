/*
 * Help menu that opens the about, contact, frequent-questions and privacy screens, each with a
 * fade transition. It also hides the UNLP image and text when the configured municipality code
 * matches.
 */
package ar.edu.ixterio.semmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import ar.edu.ixterio.semmobile.config.MunicipioConfig;
import ar.edu.ixterio.semmobile.lamatanza.R;

@Keep
public class AyudaActivity extends AppCompatActivity {
    /**
     * The View argument is not read; the fade animations replace the default transition into the
     * new screen.
     */
    public void acercaDeSEM(View view) {
        startActivity(new Intent(this, AcercaDeSEMActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void contactanos(View view) {
        startActivity(new Intent(this, ContactoActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // oculta la referencia a la UNLP para el municipio 33
        if(MunicipioConfig.CODIGO_MUNICIPIO.equals(33L)) {
            findViewById(R.id.unlpImg).setVisibility(View.GONE);
            findViewById(R.id.unlpText).setVisibility(View.GONE);
        }

    }

    /**
     * Finishes the activity directly instead of navigating to a declared parent. It returns false,
     * but the activity is already finishing.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    /**
     * Same pattern as the other entries: start the screen, then override the transition with a
     * fade.
     */
    public void preguntasfrecuentes(View view) {
        startActivity(new Intent(this, PreguntasFrecuentesActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void verPrivacidad(View view) {
        startActivity(new Intent(this, PoliticaPrivacidadActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}

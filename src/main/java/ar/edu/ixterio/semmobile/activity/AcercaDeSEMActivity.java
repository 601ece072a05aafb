/*
 * Shows the about screen: a toolbar with an up arrow, and a text view filled from a resource
 * string whose {0} becomes the app's version name and {1} the current year, both from SEMUtil.
 */
package ar.edu.ixterio.semmobile.activity;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.util.SEMUtil;

@Keep
public class AcercaDeSEMActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acerca_de_sem);

        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        // The support action bar can be null, so the up arrow is only enabled when the toolbar was
        // installed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String textoAcercaDe = getResources().getString(R.string.acerca_de_1)
                .replace("{0}", SEMUtil.getVersionName(getApplicationContext()))
                .replace("{1}", SEMUtil.getAnioActual());
        ((TextView) findViewById(R.id.texto1)).setText(textoAcercaDe);
    }

}

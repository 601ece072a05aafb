/*
 * Shows the municipality's privacy policy in a WebView, loaded from the base URL kept in
 * SharedPreference plus a fixed route.
 */
package ar.edu.ixterio.semmobile.activity;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.lamatanza.R;

/**
 * Actividad para mostrar la política de privacidad de datos de la aplicación,
 * obtenida desde el servidor del municipio.
 *
 */

@Keep
public class PoliticaPrivacidadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_politica_privacidad);

        Toolbar toolbar = ((Toolbar) findViewById(R.id.appbar));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        SharedPreference preference = new SharedPreference(this);

        WebView myWebView = (WebView) findViewById(R.id.webview);
        // The route after "#" is never sent to the server, so the page's own JavaScript must read
        // it to show the policy.
        myWebView.getSettings().setJavaScriptEnabled(true);

        myWebView.loadUrl(preference.getUrlMunicipio() + "/#/policy/privacy");
    }

}

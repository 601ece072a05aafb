/*
 * Shows the municipality's frequently asked questions in a WebView, loaded from the base URL kept
 * in SharedPreference plus a fixed route.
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
 * Actividad para mostrar el listado de las preguntas frecuentes,
 * obtenido desde el servidor del municipio.
 *
 */

@Keep
public class PreguntasFrecuentesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preguntas_frecuentes);

        Toolbar toolbar = ((Toolbar) findViewById(R.id.appbar));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        SharedPreference preference = new SharedPreference(this);

        WebView myWebView = (WebView) findViewById(R.id.webview);
        // The route after "#" is never sent to the server, so the page's own JavaScript must read
        // it to show the FAQ.
        myWebView.getSettings().setJavaScriptEnabled(true);

        myWebView.loadUrl(preference.getUrlMunicipio() + "/#/faq");
    }
}

package ar.edu.ixterio.semmobile.activity;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.Municipio;

/**
 * Este activity muestra la página web de la transacción en Ecopago
 */
@Keep
public class EcopagoWebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecopago_web);
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Obtener el municipio de referencia
        SharedPreference preference = new SharedPreference(this);
        Municipio municipio = preference.getMunicipio();
        //Titulo del componente
        setTitle(municipio.getNombre());
        //Obtener url de la transacción en Ecopago
        String url = getIntent().getStringExtra("url");
        WebView myWebView = findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of an external
        // browser.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.loadUrl(url);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // respond to menu item selection
        finish();
        return false;
    }

}

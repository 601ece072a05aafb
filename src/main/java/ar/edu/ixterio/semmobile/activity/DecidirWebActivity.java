/*
 * Shows a payment form inside a WebView and submits it automatically. The form HTML comes from the
 * form_decidir string resource, filled with the values of the Decidir object stored in
 * preferences. The page is loaded as a string, and once it finishes loading, injected JavaScript
 * submits the form with the municipality URL passed as Referer.
 */
package ar.edu.ixterio.semmobile.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.Decidir;
import ar.edu.ixterio.semmobile.model.Municipio;

import java.util.HashMap;
import java.util.Map;

@Keep
public class DecidirWebActivity extends AppCompatActivity {

    private Municipio municipio;
    private Decidir decidir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decidir_web);
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Obtener el municipio de referencia
        SharedPreference preference = new SharedPreference(this);
        municipio = preference.getMunicipio();
        //Obtener información para el inicio de la transacción
        decidir = preference.getDecidir();
        //Titulo del componente
        setTitle(municipio.getNombre());
        //Recuperar formaulario
        String formulario = String.format(getString(R.string.form_decidir), decidir.getPostUrl(), decidir.getNroComercio(),
                decidir.getNroOp(), decidir.getMedioPago(), decidir.getMonto(), decidir.getCuota(), decidir.getUrlDinamica());
        WebView myWebView = findViewById(R.id.webview);
        // JavaScript must be on because onPageFinished submits the form through a javascript: URL.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setWebViewClient(new WebViewClient() {
            // The injected script calls submit() on the element with id myForm, so the
            // form_decidir template must contain a form with that id.
            @Override
            public void onPageFinished(WebView view, String url) {
                //Enviar el formulario una vez cargada la pagina
                Map<String, String> headers = new HashMap<>();
                headers.put("Referer", municipio.getUrlMunicipio());
                view.loadUrl("javascript:document.getElementById(\"myForm\").submit();", headers);
            }
        });

        CookieManager cookieManager = CookieManager.getInstance();
        // setAcceptThirdPartyCookies exists only from Lollipop (API 21) on; older versions only
        // offer the global cookie switch.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(myWebView, true);
        } else {
            cookieManager.setAcceptCookie(true);
        }

        // Loading the string fires onPageFinished above, which submits the form, so the client
        // must be set before this call.
        myWebView.loadData(formulario, "text/html", "UTF-8");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // respond to menu item selection
        finish();
        return false;
    }

}

/*
 * Builds a payment form from the saved e-payment parameters and loads it into a WebView that posts
 * it without any user action. onCreate reads the municipality and the parameters from
 * SharedPreference, fills the form_epago template with String.format and hands the result to
 * loadData. The WebViewClient then runs a script on page finish that submits the element with id
 * "myForm". The up arrow closes the screen.
 */
package ar.edu.ixterio.semmobile.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ParametroEPago;

@Keep
public class EpagoWebActivity extends AppCompatActivity {

    private Municipio municipio;
    private ParametroEPago parametroEPago;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epago_web);

        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreference preference = new SharedPreference(this);
        municipio = preference.getMunicipio();
        parametroEPago = preference.getEPagos();
        // The toolbar title is the name of the municipality stored in preferences.
        setTitle(municipio.getNombre());

        String html = getString(R.string.form_epago);

        // The twelve arguments are positional and must follow the order of the format placeholders
        // in the form_epago string; swapping either side puts a value into the wrong form field.
        String  cadFinal= String.format(html, parametroEPago.getPostUrl(),
                parametroEPago.getVersion(),
                parametroEPago.getOperacion(),
                parametroEPago.getId_organismo().toString(),
                parametroEPago.getNroConvenio(),
                parametroEPago.getToken(),
                parametroEPago.getNumeroOperacion(),
                parametroEPago.getId_moneda_operacion(),
                parametroEPago.getMonto(),
                parametroEPago.getDetalle_operacion_visible(),
                parametroEPago.getOk_url(),
                parametroEPago.getError_url());

        WebView webView = findViewById(R.id.webview);
        // The javascript: URL in onPageFinished only runs with JavaScript enabled, so without this
        // the form would load but never be sent.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // onPageFinished is called each time a page finishes loading, so the form page is posted
        // as soon as it has loaded; the id looked up must match the form's id in the form_epago
        // template.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                view.loadUrl("javascript:document.getElementById(\"myForm\").submit();" );
            }
        });
        Log.i("html", cadFinal);
        // loadData is given the whole form as HTML, so the browser posts to the URL named inside
        // the form, not to any page of the app. Data that is not base64 is read as URL-encoded, so
        // "%" and "#" in the values are escaped.
        webView.loadData(cadFinal.replace("%", "%25").replace("#", "%23"), "text/html", "UTF-8");


    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closing the activity returns the user to the screen that opened it.
        finish();
        return false;
    }

}

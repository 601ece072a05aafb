/*
 * Builds an HTML payment form from the stored Decidir data and makes a WebView load and submit it.
 * onCreate reads the Decidir object once from SharedPreference, and since the fragment is
 * retained, a rotation reuses it. onCreateView fills the form_decidir format with seven Decidir
 * values and loads the result as inline HTML.
 */
package ar.edu.ixterio.semmobile.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.Decidir;

@Keep
public class DecidirWebFragment extends Fragment {

    private Decidir decidir;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this Fragment across configuration changes in the host Activity.
        setRetainInstance(true);

        decidir = new SharedPreference(getActivity()).getDecidir();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_decidir_web, container, false);

        WebView wv = result.findViewById(R.id.web_view_decidir);

        // The argument order must match the placeholders in form_decidir; reordering these calls
        // puts values into the wrong form fields.
        String formulario = String.format(getString(R.string.form_decidir), decidir.getPostUrl(),
                decidir.getNroComercio(), decidir.getNroOp(), decidir.getMedioPago(),
                decidir.getMonto(), decidir.getCuota(), decidir.getUrlDinamica());

        // JavaScript must be enabled for the automatic submit below to run.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.setWebChromeClient(new WebChromeClient());
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Submit the payment form once the page has loaded
                view.loadUrl("javascript:document.getElementById(\"myForm\").submit();");
            }
        });

        wv.loadData(formulario, "text/html", "UTF-8");
        return result;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}

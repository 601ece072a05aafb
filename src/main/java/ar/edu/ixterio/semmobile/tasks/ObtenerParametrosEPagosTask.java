/*
 * Fetches the ePagos parameters and, when the code is the success code and an extra is present,
 * saves the parameter object and its payment methods through one SharedPreference instance. The
 * response is returned unchanged in every case.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.ParametroEPago;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Fetches the ePagos form parameters. On 915 they are stored with their payment methods: the
 * screens fill their spinner from getMetodoPagos, and code 916 and EpagoWebActivity complete
 * getEPagos.
 */
@Keep
public class ObtenerParametrosEPagosTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario) params.get("usuario");
        String urlSem = (String) params.get("urlSem");

        ResponseWS responseWS = new WebServiceClient(context).obtenerParametrosEPagos(usuario, urlSem);

        if (responseWS.getErrorCode().equals(ErrorCode.EPAGO_OBTENER_PARAMETROS) && responseWS.getExtra() != null) {
            // The whole parameter object comes from getJsonValues and is stored as one entry, so
            // later readers get every field the server sent.
            ParametroEPago ePagos = responseWS.getExtra().getJsonValues();
            SharedPreference sharedPreference = new SharedPreference(context);
            sharedPreference.guardarEPagos(ePagos);
            // The methods are taken from the same object, so the payment spinner and the stored
            // parameters always come from one response.
            sharedPreference.guardarMetodoPago(ePagos.getMetodosDePago());
        }
        return responseWS;
    }
}

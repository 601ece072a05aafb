/*
 * Asks the server for the Decidir parameters and, only on the success code with an extra present,
 * writes them to preferences before returning the response. The card list and the gateway entry
 * are saved separately, so later screens can read either without calling the server again. On any
 * other code nothing is written and the caller gets the response as is.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.Decidir;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.Extra;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Fetches the Decidir card list and gateway parameters. On 92 both are stored: the screens fill
 * their spinner from getMetodoPagos, and code 82 and DecidirWebActivity complete getDecidir.
 */
@Keep
public class ObtenerParametrosDecidirTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario) params.get("usuario");
        String urlSem = (String) params.get("urlSem");

        ResponseWS responseWS = new WebServiceClient(context).obtenerParametrosDecidir(usuario, urlSem);

        // Both conditions are needed: a success code with a null extra would otherwise fail when
        // the fields are read below.
        if (responseWS.getErrorCode().equals(ErrorCode.OBTENER_PARAMETROS_DECIDIR) && responseWS.getExtra() != null) {
            Extra extra = responseWS.getExtra();
            SharedPreference sharedPreference = new SharedPreference(context);
            // A null method list is skipped, so the list stored earlier stays in place rather than
            // being overwritten.
            if (extra.getMetodosDePago() != null)
                sharedPreference.guardarMetodoPago(extra.getMetodosDePago());
            // The Decidir entry is replaced with whatever the three extra fields hold, even when
            // some are null; later steps add to this stored entry.
            sharedPreference.guardarDecidir(new Decidir(extra.getNroComercio(), extra.getPostUrl(), extra.getUrlDinamica()));
        }
        return responseWS;
    }
}

/*
 * Asks WebServiceClient.cancelarPagoVoluntarioMercadoPago to cancel the payment identified by the
 * map's preferenceId, and returns the reply unchanged.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

@Keep
public class CancelarPagoVoluntarioMercadoPagoTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap parametros, Context context) {
        Usuario usuario = (Usuario) parametros.get("usuario");
        String urlSem = (String) parametros.get("urlSem");
        // A missing preferenceId key gives null, which goes to the client as is. A non-String
        // value throws ClassCastException.
        String preferenceId = (String) parametros.get("preferenceId");
        WebServiceClient wsClient = new WebServiceClient(context);
        return wsClient.cancelarPagoVoluntarioMercadoPago(usuario, urlSem, preferenceId);
    }
}

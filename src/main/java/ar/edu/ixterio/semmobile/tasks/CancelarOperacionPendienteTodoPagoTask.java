package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

@Keep
public class CancelarOperacionPendienteTodoPagoTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap parametros, Context context) {
        Usuario usuario = (Usuario) parametros.get("usuario");
        String urlSem = (String) parametros.get("urlSem");
        // The id must be stored as a Long. An Integer under this key throws ClassCastException,
        // and a missing key yields null.
        Long todoPagoOperationId = (Long) parametros.get("todoPagoOperationId");
        WebServiceClient wsClient = new WebServiceClient(context);
        return wsClient.cancelarOperacionPendienteTodoPago(usuario, urlSem, todoPagoOperationId);
    }
}

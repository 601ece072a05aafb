/*
 * Queries a transaction's status through WebServiceClient.consultarEstadoTransaccionTodoPago,
 * using the type string and fineId from the map, and returns the reply unchanged.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

@Keep
public class ConsultarEstadoTransaccionTodoPagoTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap parametros, Context context) {
        Usuario usuario = (Usuario) parametros.get("usuario");
        String urlSem = (String) parametros.get("urlSem");
        String type = (String) parametros.get("type");
        // The fineId must be stored as a Long and may be null. ConsultaUltimoPagoVoluntarioTask
        // calls the same client method with null in this slot.
        Long fineId = (Long) parametros.get("fineId");
        WebServiceClient wsClient = new WebServiceClient(context);
        return wsClient.consultarEstadoTransaccionTodoPago(usuario, urlSem, type, fineId);
    }

}

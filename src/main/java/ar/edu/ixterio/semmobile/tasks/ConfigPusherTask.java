/*
 * Sends regId and the activa flag to WebServiceClient.notificationSuscribe and returns the reply.
 * A plain connection error is relabelled as ErrorCode.ERROR_PUSHER_CONEXION.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

@Keep
public class ConfigPusherTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap parametros, Context context) {
        Usuario usuario = (Usuario) parametros.get("usuario");
        String urlSem = (String) parametros.get("urlSem");
        String regId = (String) parametros.get("regId");
        // The activa key must hold a Boolean. A missing key passes null to the client.
        Boolean activa = (Boolean) parametros.get("activa");
        WebServiceClient wsClient = new WebServiceClient(context);
        ResponseHttp responseHttp = wsClient.notificationSuscribe(usuario, urlSem, regId, activa);
        // The remap edits the same reply object in place. Every other code, success or failure, is
        // returned exactly as the client set it.
        if (responseHttp.getErrorCode().equals(ErrorCode.ERROR_CONEXION)) {
            responseHttp.setErrorCode(ErrorCode.ERROR_PUSHER_CONEXION);
        }
        return responseHttp;
    }
}

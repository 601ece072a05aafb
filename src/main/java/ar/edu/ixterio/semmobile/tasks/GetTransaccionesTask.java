/*
 * Fetches the user's transaction history from the web service and returns that response directly,
 * with no local storage or checks.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

@Keep
public class GetTransaccionesTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario)params.get("usuario");
        String urlSem = (String)params.get("urlSem");

        WebServiceClient wsClient = new WebServiceClient(context);

        return wsClient.consultarTransacciones(usuario,urlSem);
    }
}

/*
 * Takes the user under "usuario" and the base URL under "urlSem" from the map, then forwards both
 * to getPorcentajesBalde on a fresh WebServiceClient. The ResponseHttp comes back as is.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

@Keep
public class getPorcentajesBaldeTask implements TaskExecutor {


    public ResponseHttp execute(HashMap params, Context context) {

        Usuario usuario = (Usuario) params.get("usuario");
        String urlSem = (String) params.get("urlSem");

        // A new client is built on every call, so nothing is shared between executions.
        WebServiceClient comunicacion  = new WebServiceClient(context);
        return comunicacion.getPorcentajesBalde(usuario, urlSem);

    }
}

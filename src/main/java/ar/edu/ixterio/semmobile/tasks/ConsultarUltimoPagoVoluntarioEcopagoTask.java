/*
 * Asks the web service for the user's last voluntary payment through Ecopago and returns the
 * response as received, with nothing stored locally.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

@Keep
public class ConsultarUltimoPagoVoluntarioEcopagoTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario)params.get("usuario");
        String urlSem = (String)params.get("urlSem");
        return new WebServiceClient(context).consultarUltimoPagoVoluntarioEcopago(usuario,urlSem);
    }
}

/*
 * Reads the user, server URL and plate from params and returns the response of
 * WebServiceClient.payableFines unchanged. The plate is passed through exactly as the caller put
 * it in the map.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Looks up the unpaid fines of a plate; the screen lists extra.payableFines.
 */
@Keep
public class PayableFinesTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario) params.get("usuario");
        String urlSem = (String) params.get("urlSem");
        String matricula = (String) params.get("matricula");

        return new WebServiceClient(context).payableFines(usuario, urlSem, matricula);
    }
}

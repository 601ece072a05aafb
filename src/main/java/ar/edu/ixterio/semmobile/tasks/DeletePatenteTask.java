/*
 * Deletes one of the user's plates on the server and, when the deletion succeeds, replaces the
 * locally stored plate list with the one the server sends back. The response is returned to the
 * caller either way.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

@Keep
public class DeletePatenteTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario)params.get("usuario");
        String urlSem = (String)params.get("urlSem");
        String patente = (String)params.get("patente");

        WebServiceClient wsClient = new WebServiceClient(context);
        ResponseWS responseWS = wsClient.deletePatente(usuario, patente, urlSem);

        SharedPreference sharedPreference = new SharedPreference(context);

        // Only the DELETE_PATENTES code refreshes the cache; any other code leaves the stored
        // plates as they were, so a failed delete does not change local data.
        if (responseWS.getErrorCode().equals(ErrorCode.DELETE_PATENTES)){
            sharedPreference.guardarPatentes(responseWS.getExtra().getPatentes());
        }
        return responseWS;
    }


}

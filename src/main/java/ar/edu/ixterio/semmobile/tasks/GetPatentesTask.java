/*
 * Fetches the user's registered plates from the web service and, on success, replaces the locally
 * stored plate list before returning the response.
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
public class GetPatentesTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario)params.get("usuario");
        String urlSem = (String)params.get("urlSem");

        ResponseWS responseWS = new WebServiceClient(context).getPatentes(usuario, urlSem);

        // Only GET_PATENTES updates the cache, so an error keeps the plates stored earlier.
        if (responseWS.getErrorCode().equals(ErrorCode.GET_PATENTES)){

            new SharedPreference(context).guardarPatentes(responseWS.getExtra().getPatentes());

        }

        return responseWS;
    }
}

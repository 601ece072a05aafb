/*
 * Fetches the parking zones available to the user and, when the call succeeds, replaces the
 * locally stored zones with the list returned, then returns the response.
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
public class GetZonasTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario)params.get("usuario");
        String urlSem = (String)params.get("urlSem");

        ResponseWS responseWS = new WebServiceClient(context).getZonas(usuario, urlSem);

        // Only GET_ZONA stores the zones; other codes keep the previous zones.
        if (responseWS.getErrorCode().equals(ErrorCode.GET_ZONA))
            new SharedPreference(context).guardarZonas(responseWS.getExtra().getZones());

        return responseWS;
    }
}

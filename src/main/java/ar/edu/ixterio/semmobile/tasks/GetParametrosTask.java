/*
 * Loads the municipality parameters for an id from the web service and, on success, saves the
 * municipality into local preferences, where other tasks read its payment methods and currency
 * symbol.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;

import java.util.HashMap;

@Keep
public class GetParametrosTask implements TaskExecutor {

    private String urlSem;

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        String id = (String)params.get("id");
        // The URL is read under the lowercase key "urlsem", unlike the "urlSem" key the other
        // tasks use.
        String urlsem = (String)params.get("urlsem");

        ResponseWS responseWS = new WebServiceClient(context).getParametros(id,urlsem);
        // Only GET_PARAMETROS replaces the stored municipality; other codes keep the previous one.
        if (responseWS.getErrorCode().equals(ErrorCode.GET_PARAMETROS)) {
            SharedPreference sharedPreference = new SharedPreference(context);
            sharedPreference.guardarMunicipio(responseWS.getMunicipio());
        }
        return responseWS;
    }
}

/*
 * Fetches the list of carriers from the web service and stores it locally when the call succeeds,
 * then returns the response.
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
public class GetCarriersTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {

        String urlSem = (String)params.get("urlSem");
        ResponseWS responseWS =new WebServiceClient(context).getCarriers(urlSem);
        // Only GET_CARRIERS_OK triggers storage; any other code leaves the saved carriers
        // unchanged and the caller gets the error response.
        if (responseWS.getErrorCode().equals(ErrorCode.GET_CARRIERS_OK)) {
            SharedPreference sharedPreference = new SharedPreference(context);
            sharedPreference.guardarCarrier(responseWS.getExtra().getCarriers());
        }
        return responseWS;
    }
}

/*
 * Adds a patente for the user through WebServiceClient.addPatente. When the reply carries
 * ErrorCode.ADD_PATENTES, the plate list returned in its extra is saved with
 * SharedPreference.guardarPatentes.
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
public class AddPatenteTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap parametros, Context context) {
        Usuario usuario = (Usuario) parametros.get("usuario");
        String urlSem = (String) parametros.get("urlSem");
        String patente = (String) parametros.get("patente");
        WebServiceClient wsClient = new WebServiceClient(context);
        ResponseWS response = wsClient.addPatente(usuario, patente, urlSem);
        SharedPreference sp = new SharedPreference(context);
        // The extra's plate list is read only on this code. Any other reply is returned without
        // touching stored plates.
        if (response.getErrorCode().equals(ErrorCode.ADD_PATENTES)) {
            sp.guardarPatentes(response.getExtra().getPatentes());
        }
        return response;
    }
}

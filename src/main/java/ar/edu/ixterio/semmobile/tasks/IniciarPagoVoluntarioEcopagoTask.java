/*
 * Takes the user, server URL, amount and fine id from the caller's map and starts an Ecopago/Ecash
 * fine payment through WebServiceClient, returning its response.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Starts an Ecopago/Ecash fine payment; the screen opens extra.preferenceUrl.
 */
@Keep
public class IniciarPagoVoluntarioEcopagoTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario) params.get("usuario");
        String urlSem = (String) params.get("urlSem");
        String monto = (String) params.get("monto");
        String idMulta = (String) params.get("idMulta");

        // A missing map key reaches the client as null, since HashMap.get returns null and casting
        // null succeeds.
        return new WebServiceClient(context).iniciarPagoVoluntarioEcopago(usuario, urlSem, monto, idMulta);
    }
}

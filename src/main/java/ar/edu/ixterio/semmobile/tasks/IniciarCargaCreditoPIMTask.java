/*
 * Takes the user, server URL, document number and amount from the caller's map and starts a PIM
 * credit load through WebServiceClient, returning its response.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Starts a PIM credit load debited from the given document number.
 */
@Keep
public class IniciarCargaCreditoPIMTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario) params.get("usuario");
        String urlSem = (String) params.get("urlSem");
        String dni = (String) params.get("dni");
        String monto = (String) params.get("monto");

        // The document number goes before the amount in this call; swapping the two String
        // arguments would still compile.
        return new WebServiceClient(context).iniciarCargaCreditoPIM(usuario, urlSem, dni, monto);
    }
}

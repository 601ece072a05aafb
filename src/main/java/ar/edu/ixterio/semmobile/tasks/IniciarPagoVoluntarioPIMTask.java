/*
 * Reads the user, server URL, fine id and document number from params and passes them to
 * WebServiceClient.iniciarPagoVoluntarioPIM, returning its response unchanged. Nothing is stored
 * locally, and a key missing from params reaches the call as null.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Starts a PIM fine payment debited from the given document number.
 */
@Keep
public class IniciarPagoVoluntarioPIMTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario) params.get("usuario");
        String urlSem = (String) params.get("urlSem");
        String idMulta = (String) params.get("idMulta");
        String dni = (String) params.get("dni");

        return new WebServiceClient(context).iniciarPagoVoluntarioPIM(usuario, urlSem, idMulta, dni);
    }
}

/*
 * Takes the user, server URL, amount, fine number and email from the caller's map and starts a
 * MercadoPago fine payment through WebServiceClient, returning its response.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Starts a MercadoPago fine payment; nroActa is the fine id. The screen reads the preferenceId
 * from the response.
 */
@Keep
public class IniciarPagoVoluntarioMercadoPagoTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario) params.get("usuario");
        String urlSem = (String) params.get("urlSem");
        String monto = (String) params.get("monto");
        String nroActa = (String) params.get("nroActa");
        // A non-String value under any of these keys throws ClassCastException here, before any
        // request is made.
        String email = (String) params.get("email");

        return new WebServiceClient(context).iniciarPagoVoluntarioMercadoPago(usuario, urlSem,
                monto, nroActa, email);
    }
}

/*
 * Takes the user, server URL, amount and email from the caller's map and starts a MercadoPago
 * credit load through WebServiceClient, returning that response unchanged.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Starts a MercadoPago credit load; the screen reads the preferenceId from the response.
 */
@Keep
public class IniciarCargaCreditoMercadoPagoTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario) params.get("usuario");
        String urlSem = (String) params.get("urlSem");
        // The amount travels as text, not a number, so no parsing or rounding happens in this
        // task.
        String monto = (String) params.get("monto");
        String email = (String) params.get("email");

        return new WebServiceClient(context).iniciarCargaCreditoMercadoPago(usuario, urlSem, monto, email);
    }
}

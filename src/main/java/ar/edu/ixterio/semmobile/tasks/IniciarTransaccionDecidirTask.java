package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Starts a Decidir transaction, for a credit load or a fine depending on op. The screen keeps
 * the returned codigoTransaccion in its stored Decidir entry.
 */
@Keep
public class IniciarTransaccionDecidirTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario) params.get("usuario");
        String urlSem = (String) params.get("urlSem");
        String metodoDePago = (String) params.get("metodoDePago");
        String monto = (String) params.get("monto");
        String nroActa = (String) params.get("nroActa");
        String op = (String) params.get("op");

        return new WebServiceClient(context).iniciarTransaccionDecidir(usuario, urlSem,
                metodoDePago, monto, nroActa, op);
    }
}

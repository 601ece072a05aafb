/*
 * Starts a credit top-up through EPagos for the amount passed under "monto" as a String and
 * returns the web service response unchanged.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

@Keep
public class IniciarCargaCreditoEPagosTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario)params.get("usuario");
        String urlSem = (String)params.get("urlSem");
        String importe = (String)params.get("monto");

        return new WebServiceClient(context).iniciarCargaCreditoEPagos(usuario,urlSem,importe);
    }
}

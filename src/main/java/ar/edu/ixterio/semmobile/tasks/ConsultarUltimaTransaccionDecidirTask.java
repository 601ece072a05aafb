/*
 * Looks up the user's last Decidir transaction for the financial operation passed under "op" and
 * returns the web service response unchanged, with no local storage.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

@Keep
public class ConsultarUltimaTransaccionDecidirTask implements TaskExecutor {
    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario)params.get("usuario");
        String urlSem = (String)params.get("urlSem");
        String financiero_operacion = (String)params.get("op");
        return new WebServiceClient(context).consultarUltimaTransaccionDecidir(usuario,urlSem,financiero_operacion);
    }
}

package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Transfers balance to another user. monto is the text the user typed, in currency units,
 * not cents; userTo comes without spaces.
 */
@Keep
public class PasameSaldoTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario) params.get("usuario");
        String urlSem = (String) params.get("urlSem");
        String monto = (String) params.get("monto");
        String userTo = (String) params.get("userTo");

        return new WebServiceClient(context).pasameSaldo(usuario, urlSem, userTo, monto);
    }
}

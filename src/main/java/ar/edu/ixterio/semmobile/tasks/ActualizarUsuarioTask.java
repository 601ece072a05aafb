package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

@Keep
public class ActualizarUsuarioTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap parametros, Context context) {
        Usuario usuario = (Usuario) parametros.get("usuario");
        String urlSem = (String) parametros.get("urlSem");
        String celular = (String) parametros.get("celular");
        // The idCarrier key must hold an Integer, or this cast throws ClassCastException. A
        // missing key yields null.
        Integer idCarrier = (Integer) parametros.get("idCarrier");
        WebServiceClient wsClient = new WebServiceClient(context);
        return wsClient.actualizarUsuario(usuario, celular, idCarrier, urlSem);
    }
}

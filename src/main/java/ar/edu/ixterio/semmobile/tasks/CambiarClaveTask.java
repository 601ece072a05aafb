/*
 * Changes the password through WebServiceClient.cambiarClave, sending the new and the current
 * password. On ErrorCode.CLAVE_MODIFICADA, the Usuario from the map is given the reply's token and
 * the new password and then saved to SharedPreference.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

@Keep
public class CambiarClaveTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap parametros, Context context) {
        Usuario usuario = (Usuario) parametros.get("usuario");
        String urlSem = (String) parametros.get("urlSem");
        String claveNueva = (String) parametros.get("claveNueva");
        String clave = (String) parametros.get("clave");
        WebServiceClient wsClient = new WebServiceClient(context);
        ResponseWS responseWS = wsClient.cambiarClave(claveNueva, clave, usuario, urlSem);
        // The Usuario is changed in place, so the caller's object also sees the new token and
        // password. On any other code it stays untouched and nothing is saved.
        if (responseWS.getErrorCode().equals(ErrorCode.CLAVE_MODIFICADA)) {
            usuario.setToken(responseWS.getToken());
            // The token and password are both set before saving, so the stored user carries the
            // pair that matches the server after the change.
            usuario.setContrasenia(claveNueva);
            SharedPreference sp = new SharedPreference(context);
            sp.guardarUsuario(usuario);
        }
        return responseWS;
    }
}

/*
 * Activates a user by sending the phone number, carrier id and code through
 * WebServiceClient.activarUsuarioPorCodigo. If the reply's error code equals
 * ErrorCode.CODIGO_ACTIVADO, the user stored in SharedPreference gets that phone number as its
 * usuario and is saved again.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

@Keep
public class ActivarUsuarioPorCodigoTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap parametros, Context context) {
        Usuario usuario = (Usuario) parametros.get("usuario");
        String urlSem = (String)  parametros.get("urlSem");
        String celular = (String) parametros.get("celular");
        String codigo = (String) parametros.get("codigo");
        Integer idCarrier = (Integer) parametros.get("idCarrier");
        WebServiceClient wsClient = new WebServiceClient(context);
        ResponseHttp responseHttp = wsClient.activarUsuarioPorCodigo(usuario, celular, idCarrier, codigo, urlSem);
        // Only this code changes local storage. Any other code, including a failure, returns the
        // reply untouched.
        if (responseHttp.getErrorCode().equals(ErrorCode.CODIGO_ACTIVADO)) {
            SharedPreference sp = new SharedPreference(context);
            // The update starts from the stored user, not the one passed in the map, so every
            // other stored field is kept as it was.
            Usuario user = sp.getUsuario();
            user.setUsuario(celular);
            sp.guardarUsuario(user);
        }
        return responseHttp;
    }
}

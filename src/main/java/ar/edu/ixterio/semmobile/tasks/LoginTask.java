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

/**
 * Signs the user in. On 15 (ok), 16 (must change password) and 182 (must change account) the
 * passed user is stored with the new token, account data and recordar = true, because the next
 * screens and MainActivity's auto-login read it back from preferences.
 */
@Keep
public class LoginTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario) params.get("usuario");
        String urlSem = (String) params.get("urlSem");

        ResponseWS responseWS = new WebServiceClient(context).login(usuario, urlSem);

        Integer code = responseWS.getErrorCode();
        if (code.equals(ErrorCode.INICIO_SESION_CORRECTO) || code.equals(ErrorCode.CAMBIAR_CLAVE)
                || code.equals(ErrorCode.LOGIN_CAMBIAR_CUENTA)) {
            usuario.setToken(responseWS.getToken());
            usuario.setNroCuenta(responseWS.getExtra().getNroCuenta());
            usuario.setTipoCuenta(responseWS.getExtra().getTipoCuenta());
            usuario.setRecordar(true);
            new SharedPreference(context).guardarUsuario(usuario);
        }
        return responseWS;
    }
}

package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;

import java.util.HashMap;

/**
 * Creates an account. The phone form sends celular, idCarrier and usaCel = true; the mail form
 * sends the username in celular with the personal data and usaCel = false. Missing keys are null
 * and are not sent.
 */
@Keep
public class RegistrarUsuarioTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        String urlSem = (String) params.get("urlSem");
        String celular = (String) params.get("celular");
        Integer idCarrier = (Integer) params.get("idCarrier");
        Boolean usaCel = (Boolean) params.get("usaCel");
        String tokenReCaptcha = (String) params.get("tokenReCaptcha");
        String apellido = (String) params.get("apellido");
        String nombre = (String) params.get("nombre");
        String tipoDni = (String) params.get("tipoDni");
        String numeroDocumento = (String) params.get("numeroDocumento");
        String telefono = (String) params.get("telefono");
        String telefonoCelular = (String) params.get("telefonoCelular");
        String email = (String) params.get("email");
        String pass = (String) params.get("pass");

        return new WebServiceClient(context).registrarUsuario(urlSem, celular,
                idCarrier, usaCel, tokenReCaptcha, apellido, nombre, tipoDni, numeroDocumento,
                telefono, telefonoCelular, email, pass);
    }
}

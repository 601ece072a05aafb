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
 * Fetches the user's personal data for the TodoPago form. On 152 the provinces are stored, since
 * the province spinner is filled only from preferences; the screens read the personal data from
 * the response itself.
 */
@Keep
public class ObtenerDatosPersonalesTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario) params.get("usuario");
        String urlSem = (String) params.get("urlSem");

        ResponseWS responseWS = new WebServiceClient(context).obtenerDatosPersonales(usuario, urlSem);

        if (responseWS.getErrorCode().equals(ErrorCode.DATOS_PERSONALES_OK) && responseWS.getExtra() != null
                && responseWS.getExtra().getProvinces() != null) {
            new SharedPreference(context).guardarProvincias(responseWS.getExtra().getProvinces());
        }
        return responseWS;
    }
}

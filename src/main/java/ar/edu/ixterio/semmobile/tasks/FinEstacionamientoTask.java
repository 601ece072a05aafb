/*
 * Ends the parking session for a plate on the server, then updates local preferences from the
 * reply. Any parking list returned replaces the stored one, and a status snapshot built from the
 * reply is always saved.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.EstadoEstacionamiento;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.HashMap;

@Keep
public class FinEstacionamientoTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario)params.get("usuario");
        String urlSem = (String)params.get("urlSem");
        String matricula = (String)params.get("matricula");

        ResponseWS responseWS = new WebServiceClient(context).finalizarEstacionamiento(usuario, urlSem, matricula);
        SharedPreference sharedPreference = new SharedPreference(context);

        // Both the Extra and its list must be present; otherwise the stored parkings stay
        // unchanged.
        if (responseWS.getExtra() != null && responseWS.getExtra().getEstacionamientos() != null)
            sharedPreference.guardarEstacionamientos(responseWS.getExtra().getEstacionamientos());

        // Built and saved whatever the response code is, so the stored status always mirrors the
        // last reply, even when its fields are empty.
        EstadoEstacionamiento estado = new EstadoEstacionamiento();
        estado.setPatente(responseWS.getMatricula());
        // Formats the balance with the currency symbol of the stored municipality, so a
        // municipality must already be saved in preferences.
        estado.setSaldo(SEMUtil.doubleToStringSaldo(responseWS.getSaldo(), sharedPreference.getMunicipio().getSimboloMoneda()));
        estado.setZona(responseWS.getZona());

        sharedPreference.guardarEstadoEstacionamiento(estado);

        return responseWS;
    }
}

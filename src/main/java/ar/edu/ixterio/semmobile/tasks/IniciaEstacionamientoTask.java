/*
 * Starts a parking session for a plate in a zone given as a Long id, then updates local
 * preferences from the reply. Any parking list returned replaces the stored one, and a snapshot of
 * plate, formatted balance and zone is always saved.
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
public class IniciaEstacionamientoTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario)params.get("usuario");
        String urlSem = (String)params.get("urlSem");
        String patente = (String)params.get("patente");
        Long zonaId = (Long)params.get("zona");

        WebServiceClient wsClient = new WebServiceClient(context);
        ResponseWS responseWS = wsClient.iniciarEstacionamiento(patente, zonaId, usuario, urlSem);

        SharedPreference sharedPreference = new SharedPreference(context);

        // The list is saved only when both the Extra and the list are present; otherwise the
        // cached parkings stay as they were.
        if (responseWS.getExtra() != null && responseWS.getExtra().getEstacionamientos() != null)
            sharedPreference.guardarEstacionamientos(responseWS.getExtra().getEstacionamientos());

        // Saved even when the start fails, so the stored status always reflects the latest reply.
        EstadoEstacionamiento estado = new EstadoEstacionamiento();
        estado.setPatente(responseWS.getMatricula());
        // Formats the balance with the stored municipality's currency symbol, which must already
        // be saved.
        estado.setSaldo(SEMUtil.doubleToStringSaldo(responseWS.getSaldo(), sharedPreference.getMunicipio().getSimboloMoneda()));
        estado.setZona(responseWS.getZona());

        sharedPreference.guardarEstadoEstacionamiento(estado);

        return responseWS;
    }


}

/*
 * Queries the user's current parking status and copies what it returns into local preferences.
 * Plates, zones and parkings are each saved only when present in the reply, so a missing part
 * keeps its earlier cached value. A status snapshot with plate, formatted balance and zone is
 * always stored before the response is returned.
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
public class GetEstadoEstacionamientoTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario)params.get("usuario");
        String urlSem = (String)params.get("urlSem");

        WebServiceClient wsClient = new WebServiceClient(context);
        ResponseWS responseWS = wsClient.consultarEstado(usuario, urlSem);

        SharedPreference sharedPreference = new SharedPreference(context);

        // Each of the three blocks checks for the Extra and its own list on its own, so a reply
        // with zones but no plates still updates the zones.
        if (responseWS.getExtra() != null && responseWS.getExtra().getPatentes() != null)
            sharedPreference.guardarPatentes(responseWS.getExtra().getPatentes());

        if (responseWS.getExtra() != null && responseWS.getExtra().getZones() != null)
            sharedPreference.guardarZonas(responseWS.getExtra().getZones());

        if (responseWS.getExtra() != null && responseWS.getExtra().getEstacionamientos() != null)
            sharedPreference.guardarEstacionamientos(responseWS.getExtra().getEstacionamientos());

        //guardamos el ultimo estado del estacionamiento
        EstadoEstacionamiento estado = new EstadoEstacionamiento();
        estado.setPatente(responseWS.getMatricula());
        // Uses the stored municipality's currency symbol, so the municipality must already be in
        // preferences.
        estado.setSaldo(SEMUtil.doubleToStringSaldo(responseWS.getSaldo(), sharedPreference.getMunicipio().getSimboloMoneda()));
        estado.setZona(responseWS.getZona());

        sharedPreference.guardarEstadoEstacionamiento(estado);

        return responseWS;
    }
}

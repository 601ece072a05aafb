package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.Alarma;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Updates a scheduled parking. The alarma carries its grupoId, only the newly added days in dias
 * and the removed ones in diasQuitar.
 */
@Keep
public class ModifyProgrammingParkingTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario) params.get("usuario");
        String urlSem = (String) params.get("urlSem");
        Alarma alarma = (Alarma) params.get("alarma");

        return new WebServiceClient(context).modifyProgrammingParking(usuario, urlSem, alarma);
    }
}

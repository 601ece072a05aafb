/*
 * Passes the user, server URL and an Alarma taken from the map to
 * WebServiceClient.addProgrammingParking and returns its reply unchanged.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.Alarma;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

@Keep
public class AddProgrammingParkingTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap parametros, Context context) {
        Usuario usuario = (Usuario) parametros.get("usuario");
        String urlSem = (String)  parametros.get("urlSem");
        // The alarma key must hold an Alarma, or the cast throws. A missing key sends null to the
        // client.
        Alarma alarma = (Alarma) parametros.get("alarma");
        WebServiceClient wsClient = new WebServiceClient(context);
        return wsClient.addProgrammingParking(usuario, urlSem, alarma);
    }
}

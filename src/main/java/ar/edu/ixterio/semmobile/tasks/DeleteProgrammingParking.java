/*
 * Deletes a scheduled parking entry on the server by its Long id and returns the web service
 * response without touching local storage.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

@Keep
public class DeleteProgrammingParking implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario)params.get("usuario");
        String urlSem = (String)params.get("urlSem");
        Long id = (Long)params.get("id");

        return new WebServiceClient(context).deleteProgrammingParking(usuario, urlSem, id);
    }
}

/*
 * Reads the user and the base URL out of the parameter map, passes them to getBaldes on a new
 * WebServiceClient built from context, and returns that ResponseHttp unchanged.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

@Keep
public class getBaldesTask implements TaskExecutor {


    public ResponseHttp execute(HashMap params, Context context) {

        // A missing key yields null, and a value of another type throws ClassCastException at the
        // cast.
        Usuario usuario = (Usuario) params.get("usuario");
        String urlSem = (String) params.get("urlSem");

        WebServiceClient comunicacion  = new WebServiceClient(context);
        return comunicacion.getBaldes(usuario, urlSem);

    }
}

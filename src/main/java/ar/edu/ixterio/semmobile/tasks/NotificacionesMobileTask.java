/*
 * Reads the user and server URL from params and returns the response of
 * WebServiceClient.notificacionesMobile unchanged. Nothing is cached here, so every run asks the
 * server again.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Fetches the user's message history; the screen lists extra.notificationList.
 */
@Keep
public class NotificacionesMobileTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario) params.get("usuario");
        String urlSem = (String) params.get("urlSem");

        return new WebServiceClient(context).notificacionesMobile(usuario, urlSem);
    }
}

package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;

import java.util.HashMap;

/**
 * Asks for a password reset. celular holds the email or the phone number; no user is sent.
 */
@Keep
public class OlvideClaveTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        String urlSem = (String) params.get("urlSem");
        String celular = (String) params.get("celular");
        String tokenReCaptcha = (String) params.get("tokenReCaptcha");

        return new WebServiceClient(context).olvideClave(urlSem, celular, tokenReCaptcha);
    }
}

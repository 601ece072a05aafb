/*
 * Reads "appCode" from the parameters and returns null without contacting the web service.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.model.ResponseHttp;

import java.util.HashMap;

@Keep
public class GetNotificacionesTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        String appCode = (String)params.get("appCode");
        return null;
    }
}

/*
 * Returns a newly built Gson on every call, from a GsonBuilder given serializeNulls() and the string "dd/MM/yyyy HH:mm".
 */
package ar.edu.ixterio.semmobile.util;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

@Keep
public class JsonUtils {
	public static Gson gson() {
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        builder.setDateFormat("dd/MM/yyyy HH:mm");
        return builder.create();
    }
}

/*
 * Returns a newly built f_2 on every call, from a g_2 given b() and the string "dd/MM/yyyy HH:mm".
 */
package ar.edu.ixterio.semmobile.util;

import android.support.annotation.Keep;

import c.a.f.f_2;
import c.a.f.g_2;

@Keep
public class JsonUtils {
	public static f_2 gson() {
        g_2 builder = new g_2();
        builder.b();
        builder.a("dd/MM/yyyy HH:mm");
        return builder.a();
    }
}

/*
 * Hooks around one task's run: before it starts, percent progress, cancellation and the
 * ResponseHttp result, plus realizarOperacion, which takes a Task constant.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.model.ResponseHttp;

@Keep
public interface TaskCallbacks {
	abstract void onPreExecute();
	abstract void onProgressUpdate(int percent);
	abstract void onCancelled();
	abstract void onPostExecute(ResponseHttp responseHttp);
	abstract void setResponse(ResponseHttp responseHttp);
	abstract void realizarOperacion(Task task);
}

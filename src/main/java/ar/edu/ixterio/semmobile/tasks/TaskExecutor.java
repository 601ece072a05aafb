/*
 * One background operation named by a Task constant. SEMAsyncTask loads the class by name and
 * calls execute on the worker thread, so implementers need a public no-arg constructor.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.model.ResponseHttp;

import java.util.HashMap;

public interface TaskExecutor {
	/**
	 * Runs the operation with the caller's parameter map and returns the server's answer.
	 */
	ResponseHttp execute(HashMap params, Context context);
}

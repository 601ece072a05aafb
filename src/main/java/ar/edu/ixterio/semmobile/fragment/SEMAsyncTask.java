/*
 * Runs a Task in the background by reflection and forwards the AsyncTask lifecycle to a
 * TaskCallbacks object. The class named by Task.getClase() is loaded, and it needs a public
 * no-argument constructor and a public execute(HashMap, Context) that returns ResponseHttp. That
 * method is invoked with the stored parameters and context. The FragmentTask running flag is set
 * true in onPreExecute and cleared in onPostExecute or onCancelled.
 */
package ar.edu.ixterio.semmobile.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Tarea AsyncTask que se usa para hacer una tarea en segundo plano. Debe tener
 * un callback para comunicar el estado de la tarea y un fragment que se usa
 * para saber si la tarea esta activa o no
 */
@Keep
public class SEMAsyncTask extends AsyncTask<Task, Integer, ResponseHttp>
{
	private TaskCallbacks mCallbacks;
	private FragmentTask mFragment;
	private HashMap<String, Object> mParametros;
	private Context context;

	/**
	 * Uses the callbacks object as the Context, so it must be an Activity or the cast throws
	 * ClassCastException.
	 */
	public SEMAsyncTask(TaskCallbacks callbacks, FragmentTask fragment)
	{
		setCallbacks(callbacks);
		setFragment(fragment);
		setContext((Activity) callbacks);
	}

	public SEMAsyncTask(TaskCallbacks callbacks, FragmentTask fragment, Context context)
	{
		setCallbacks(callbacks);
		setFragment(fragment);
		setContext(context);
	}

	@Override
	protected ResponseHttp doInBackground(Task... params)
	{
		// If the task is cancelled before it starts working, no reflection runs and the
		// connection-error response is returned.
		if (!isCancelled())
		{
			Object instancia;
			Method metodo;
			Class[] parametros = new Class[2];
			Object[] argumentos;
			Class cClass = null;

			try
			{
				parametros[0] = HashMap.class;
				parametros[1] = Context.class;
				// Only the first Task is used, so any further Tasks passed in are ignored.
				cClass = Class.forName(params[0].getClase());
				metodo = cClass.getMethod("execute", parametros);
				// Instancio la clase
				instancia = cClass.newInstance();
				argumentos = new Object[2];
				argumentos[0] = getParametros();
				argumentos[1] = getContext();
				return (ResponseHttp) metodo.invoke(instancia, argumentos);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// The fallback result is a ResponseHttp with ERROR_CONEXION and the localized
		// error_conexion text.
		return new ResponseHttp(ErrorCode.ERROR_CONEXION, context.getString(R.string.error_conexion));
	}

	/**
	 * Stores the parameters before calling execute, because doInBackground reads mParametros on
	 * the worker thread. An AsyncTask can be executed only once, so each run needs a new instance.
	 */
	public void executeTask(Task task, HashMap<String, Object> parametros)
	{
		setParametros(parametros);
		execute(task);
	}

	public TaskCallbacks getCallbacks()
	{
		return mCallbacks;
	}

	public Context getContext()
	{
		return this.context;
	}

	public FragmentTask getFragment()
	{
		return mFragment;
	}

	public HashMap<String, Object> getParametros()
	{
		return mParametros;
	}

	@Override
	protected void onCancelled()
	{
		mCallbacks.onCancelled();
		mFragment.setRunning(false);
	}

	@Override
	protected void onPostExecute(ResponseHttp result)
	{
		mFragment.setRunning(false);
		mCallbacks.onPostExecute(result);
	}

	@Override
	protected void onPreExecute()
	{
		mFragment.setRunning(true);
		mCallbacks.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		// Only the first progress value is passed to the callbacks.
		mCallbacks.onProgressUpdate(values[0]);
	}

	public void setCallbacks(TaskCallbacks callbacks)
	{
		mCallbacks = callbacks;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public void setFragment(FragmentTask fragment)
	{
		mFragment = fragment;
	}

	public void setParametros(HashMap<String, Object> parametros)
	{
		this.mParametros = parametros;
	}
}

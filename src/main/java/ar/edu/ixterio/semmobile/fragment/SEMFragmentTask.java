package ar.edu.ixterio.semmobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;

import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;

import java.util.HashMap;
import java.util.Map;

/**
 * Headless fragment that runs the screen's tasks in a SEMAsyncTask. It is retained, so a task
 * started before a rotation reports to the new activity. The host (the parent fragment if it
 * implements TaskCallbacks, otherwise the activity) gets the callbacks; while no host is attached
 * the results are dropped.
 */
@Keep
public class SEMFragmentTask extends Fragment implements FragmentTask {

	private TaskCallbacks mCallbacks;
	private Context mContext;
	/**
	 * Last task started. It is kept after the task ends so the retry buttons can repeat it, and it
	 * is null only until the first start.
	 */
	private Task mTask;
	private boolean mRunning = false;
	// A start that came before the fragment was attached; it runs on attach.
	private HashMap<String, Object> mPendingParams;

	/**
	 * Forwards to the host attached at the time of each call, so the async task never holds a
	 * destroyed activity.
	 */
	private final TaskCallbacks mRelay = new TaskCallbacks() {
		@Override
		public void onPreExecute() {
			if (mCallbacks != null) mCallbacks.onPreExecute();
		}

		@Override
		public void onProgressUpdate(int percent) {
			if (mCallbacks != null) mCallbacks.onProgressUpdate(percent);
		}

		@Override
		public void onCancelled() {
			if (mCallbacks != null) mCallbacks.onCancelled();
		}

		@Override
		public void onPostExecute(ResponseHttp responseHttp) {
			if (mCallbacks != null) mCallbacks.onPostExecute(responseHttp);
		}

		@Override
		public void setResponse(ResponseHttp responseHttp) {
			if (mCallbacks != null) mCallbacks.setResponse(responseHttp);
		}

		@Override
		public void realizarOperacion(Task task) {
			if (mCallbacks != null) mCallbacks.realizarOperacion(task);
		}
	};

	public SEMFragmentTask() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept across configuration changes together with the running task.
		setRetainInstance(true);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Fragment parent = getParentFragment();
		if (parent instanceof TaskCallbacks) {
			mCallbacks = (TaskCallbacks) parent;
		} else if (context instanceof TaskCallbacks) {
			mCallbacks = (TaskCallbacks) context;
		}
		mContext = context.getApplicationContext();
		if (mPendingParams != null) {
			HashMap<String, Object> params = mPendingParams;
			mPendingParams = null;
			ejecutar(mTask, params);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	/**
	 * Runs the task in the background with a copy of the parameters. The result goes to the
	 * host's onPostExecute.
	 */
	public void start(Task task, Map<String, Object> parametros) {
		mTask = task;
		HashMap<String, Object> params = parametros != null
				? new HashMap<>(parametros) : new HashMap<String, Object>();
		if (mContext == null) {
			// Not attached yet (the transaction that adds it is still pending).
			mPendingParams = params;
			mRunning = true;
			return;
		}
		ejecutar(task, params);
	}

	private void ejecutar(Task task, HashMap<String, Object> params) {
		new SEMAsyncTask(mRelay, this, mContext).executeTask(task, params);
	}

	public Task getmTask() {
		return mTask;
	}

	public boolean isRunning() {
		return mRunning;
	}

	@Override
	public void setRunning(Boolean running) {
		mRunning = running != null && running;
	}
}

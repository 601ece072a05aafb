/*
 * Runs the forgot-password screen, choosing the form from the stored Municipio's
 * tipoNombreUsuario: "TEL" gets the SMS fragment, "TELG" the phone fragment, and "MAIL" or "TEXTO"
 * the email fragment. The phone and email forms call verificarRecaptcha. On success it stores the
 * token and calls the fragment's submit method, which sets the progress layout and starts the
 * OLVIDE_CLAVE task in the shared task fragment. The task's TaskCallbacks come back here, and
 * recibirRespuesta either finishes with RESULT_OK or puts the form, its error or the
 * connection-error view back on screen. The layout value, the last response and the reCAPTCHA
 * token survive recreation through the saved-state Bundle.
 */
package ar.edu.ixterio.semmobile.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;


/**
 * Implements TaskCallbacks so the task started by the form fragments reports its progress and
 * result to this activity.
 */
@Keep
public class OlvideClaveActivity extends AppCompatActivity implements TaskCallbacks {

	/**
	 * Tag used to look up the task fragment after recreation, so the existing instance is reused
	 * instead of adding a second one.
	 */
	private static final String TAG_TASK_FRAGMENT = "task_fragment";
	/**
	 * Package-private because the form fragments call isRunning and start on it directly.
	 */
	SEMFragmentTask mTaskFragment;

	/**
	 * Holds one of the SEMUtil LAYOUT_* constants, and showLayout uses it to pick which of the
	 * three views is visible; it starts on the form.
	 */
	private int layout = SEMUtil.LAYOUT_FORM;
	/**
	 * Not set here: each form fragment assigns it in onCreateView, and showLayout dereferences it,
	 * so a fragment must have created its view first.
	 */
	View mFormView;
	private View mProgressView;
	private View mErrorConexionView;

	/**
	 * Last response handled; onResume replays it, so a result that arrived before recreation is
	 * shown again.
	 */
	private ResponseHttp response;
	private Fragment mFormFragment;
	private Municipio municipio;
	/**
	 * Request code of the SEND_SMS permission asked for by OlvideClaveSmsFragment.
	 */
	static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 0;

	/**
	 * Filled by a successful reCAPTCHA check and read by the fragments when they build the request
	 * parameters.
	 */
	private String tokenReCaptcha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_olvide_clave);

		Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		//Seteo municipio
		SharedPreference pref = new SharedPreference(this);
		// The Municipio read here decides which fragment is created and which submit path
		// realizarOperacion and verificarRecaptcha take.
		setMunicipio(pref.getMunicipio());

		mProgressView = findViewById(R.id.progress_bar);
		mErrorConexionView = findViewById(R.id.error_conexion_layout);

		// Verificar si existe el fragmento task. Si es nulo, hacer una nueva instancia.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// After a configuration change the fragment manager still holds the tagged fragment, so it
		// is found here and not recreated.
		mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
		if (mTaskFragment == null) {
			mTaskFragment = new SEMFragmentTask();
			ft.add(mTaskFragment, TAG_TASK_FRAGMENT);
		}

		// Verificar si existe un fragmento existente.
		mFormFragment = fm.findFragmentById(R.id.content_frame);
		// A fragment already in content_frame means the manager restored it, so the mapping below
		// only runs on a fresh start.
		if (mFormFragment == null) {

			switch (getMunicipio().getTipoNombreUsuario()) {
				case "TEL":
					// Crear el fragment
					mFormFragment = new OlvideClaveSmsFragment();
					break;
				case "TELG":
					mFormFragment = new OlvideClaveTelgFragment();
					break;
				case "MAIL":
				case "TEXTO":
					mFormFragment = new OlvideClaveMailFragment();
					break;
			}
			ft.add(R.id.content_frame, mFormFragment);
			// The commit sits inside this branch, so it runs only when a new form fragment was
			// added.
			ft.commit();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Redraws the view selected by layout, which may have been restored from the Bundle,
		// before any stored response is applied.
		showLayout();

		//Se muestra la respuesta si no es null
		if (getResponse() != null)
			recibirRespuesta(getResponse());

	}

	/**
	 * Guarda el estado de la actividad.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// The response is stored as Gson JSON under "response", next to the layout constant and
		// the token.
		if (this.getResponse() != null)
			savedInstanceState.putString("response", JsonUtils.gson().toJson(this.getResponse()));
		savedInstanceState.putInt("layout", layout);
		savedInstanceState.putString("tokenrecaptcha",getTokenReCaptcha());

	}


	/**
	 * Restaura la instancia anterior de la actividad.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			//Se restauran las instancias anteriores.
			String responseJson = savedInstanceState.getString("response");
			if (responseJson != null) {
				// The JSON is read back as ResponseWS, whatever concrete ResponseHttp type was
				// saved.
				this.setResponse(JsonUtils.gson().fromJson(responseJson, ResponseWS.class));
			}
			this.setLayout(savedInstanceState.getInt("layout"));
			setTokenReCaptcha(savedInstanceState.getString("tokenrecaptcha"));
		}
	}

	public void masInformacion(View view) {
		Intent intent = new Intent(this, AyudaActivity.class);
		this.startActivity(intent);
	}

	/**
	 * Retry button on the connection-error view; it does nothing until the task fragment has a
	 * task.
	 */
	public void reintentar(View view) {
		if (mTaskFragment.getmTask() != null) {
			realizarOperacion(mTaskFragment.getmTask());
		}
	}

	/**
	 * Hides all three views, then shows only the one matching layout. For example,
	 * LAYOUT_PROGRESS_BAR leaves only the progress bar visible, and a value matching no case
	 * leaves everything hidden.
	 */
	private void showLayout() {
		mProgressView.setVisibility(View.GONE);
		mFormView.setVisibility(View.GONE);
		mErrorConexionView.setVisibility(View.GONE);
		switch (getLayout()) {
			case SEMUtil.LAYOUT_PROGRESS_BAR:
				mProgressView.setVisibility(View.VISIBLE);
				break;
			case SEMUtil.LAYOUT_FORM:
				mFormView.setVisibility(View.VISIBLE);
				break;
			case SEMUtil.LAYOUT_ERROR_CONEXION:
				mErrorConexionView.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void onProgressUpdate(int progress) {

	}

	@Override
	public void onPreExecute() {
		// The fragments set LAYOUT_PROGRESS_BAR before starting the task, so this normally shows
		// the progress bar.
		showLayout();
	}

	@Override
	public void onCancelled() {
		// Redraws with whatever layout value is current; it is not changed here.
		showLayout();
	}

	@Override
	public void onPostExecute(ResponseHttp result) {
		recibirRespuesta(result);
	}

	/**
	 * The task argument is not used: the current form is submitted again, reusing the token kept
	 * from the last verification. For "TEL" no case matches.
	 */
	@Override
	public void realizarOperacion(Task task) {
		String tipoNombreUsuario = getMunicipio().getTipoNombreUsuario();
		switch (tipoNombreUsuario) {
			case "TELG":
				((OlvideClaveTelgFragment) mFormFragment).submitCelular();
				break;
			case "MAIL":
			case "TEXTO":
				((OlvideClaveMailFragment) mFormFragment).submitEmail();
				break;
		}

	}

	public int getLayout() {
		return layout;
	}

	public void setLayout(int layoutId) {
		this.layout = layoutId;
	}

	public ResponseHttp getResponse() {
		return response;
	}

	@Override
	public void setResponse(ResponseHttp response) {
		this.response = response;
	}

	public Municipio getMunicipio() {
		return municipio;
	}

	public void setMunicipio(Municipio municipio) {
		this.municipio = municipio;
	}

	public String getTokenReCaptcha() {
		return tokenReCaptcha;
	}

	public void setTokenReCaptcha(String tokenReCaptcha) {
		this.tokenReCaptcha = tokenReCaptcha;
	}

	/**
	 * Stores the response first, so onResume can replay it, then branches on its error code.
	 */
	private void recibirRespuesta(ResponseHttp responseHttp) {
		setResponse(responseHttp);

		switch (responseHttp.getErrorCode()) {
			case ErrorCode.OLVIDO_CLAVE_OK:
			case ErrorCode.OLVIDO_CLAVE__MAIL_OK:
				// The server message goes back to the caller as the "MENSAJE_REQUEST" extra on the
				// launching intent.
				Intent intent = this.getIntent();
				intent.putExtra("MENSAJE_REQUEST", responseHttp.getMessageError());
				setResult(RESULT_OK, intent);
				finish();
				break;

			case ErrorCode.OLVIDO_CLAVE_ERROR:
				setLayout(SEMUtil.LAYOUT_FORM);
				showLayout();

				// Any type other than "TELG" is assumed to have the email fragment, so the error
				// goes on its inputLayout.
				if (!getMunicipio().getTipoNombreUsuario().equals("TELG")) {
					((OlvideClaveMailFragment) mFormFragment).inputLayout.setError(responseHttp.getMessageError());
					((OlvideClaveMailFragment) mFormFragment).inputLayout.requestFocus();
				} else {
					((OlvideClaveTelgFragment) mFormFragment).celularLayout.setError(responseHttp.getMessageError());
					((OlvideClaveTelgFragment) mFormFragment).celularLayout.requestFocus();
				}
				break;


			case ErrorCode.RECAPTCHA_ERROR:
				setLayout(SEMUtil.LAYOUT_FORM);
				showLayout();

				if (!getMunicipio().getTipoNombreUsuario().equals("TELG")) {
					((OlvideClaveMailFragment) mFormFragment).inputLayout.setError(responseHttp.getMessageError());
					((OlvideClaveMailFragment) mFormFragment).inputLayout.requestFocus();
				} else {
					((OlvideClaveTelgFragment) mFormFragment).celularLayout.setError(responseHttp.getMessageError());
					((OlvideClaveTelgFragment) mFormFragment).celularLayout.requestFocus();
				}
				break;

			// These codes always cast to the email fragment, whatever the user-name type.
			case ErrorCode.OLVIDO_CLAVE_ERROR_USUARIO:
			case ErrorCode.OLVIDO_CLAVE__MAIL_INEXISTENTE:
			case ErrorCode.OLVIDO_CLAVE__MAIL_ERROR:
				setLayout(SEMUtil.LAYOUT_FORM);
				showLayout();

				((OlvideClaveMailFragment) mFormFragment).inputLayout.setError(responseHttp.getMessageError());
				((OlvideClaveMailFragment) mFormFragment).inputLayout.requestFocus();

				break;
			case ErrorCode.ERROR_CONEXION:
			case ErrorCode.NO_HAY_INTERNET:
			case ErrorCode.ERROR_SERVIDOR:
				// Clearing the response keeps onResume from replaying the connection error after
				// recreation. The error view stays selected until reintentar runs.
				setResponse(null);
				setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
				showLayout();
				break;



		}
	}

	/**
	 * Asks SafetyNet for a reCAPTCHA token, and the form is submitted only from the success
	 * listener. Passing this activity to both listeners ties them to its lifecycle.
	 */
	public void verificarRecaptcha() {
		//Se verifica con recaptcha
		com.google.android.gms.tasks.Task<com.google.android.gms.safetynet.SafetyNetApi.RecaptchaTokenResponse> task =
				com.google.android.gms.safetynet.SafetyNet.getClient(this)
						.verifyWithRecaptcha("YOUR_RECAPTCHA_SITE_KEY");
		task.addOnSuccessListener(this, new com.google.android.gms.tasks.OnSuccessListener<com.google.android.gms.safetynet.SafetyNetApi.RecaptchaTokenResponse>() {
			@Override
			public void onSuccess(com.google.android.gms.safetynet.SafetyNetApi.RecaptchaTokenResponse response) {
				// La validación se realizó con éxito! => Llamar mmetodo para envíar recaptcha
				setTokenReCaptcha(response.getTokenResult());

				// An empty token is treated as a failed check: the user gets a toast and nothing
				// is submitted.
				if (!getTokenReCaptcha().isEmpty()) {
					switch (getMunicipio().getTipoNombreUsuario()) {
						case "TELG":
							((OlvideClaveTelgFragment) mFormFragment).submitCelular();
							break;
						case "MAIL":
						case "TEXTO":
							((OlvideClaveMailFragment) mFormFragment).submitEmail();
							break;
					}
				} else
					Toast.makeText(getApplicationContext(), "Ocurrió un error en la validación de seguridad. Intente más tarde.", Toast.LENGTH_LONG).show();
			}
		});
		task.addOnFailureListener(this, new com.google.android.gms.tasks.OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				// An ApiException carries a status code, which is logged by name; any other
				// exception logs its message.
				if (e instanceof com.google.android.gms.common.api.ApiException) {
					int statusCode = ((com.google.android.gms.common.api.ApiException) e).getStatusCode();
					Log.d("Seguridad", "Error: " + com.google.android.gms.common.api.CommonStatusCodes.getStatusCodeString(statusCode));
				} else {
					Log.d("Seguridad", "Error: " + e.getMessage());
				}

				Toast.makeText(getApplicationContext(), "Ocurrió un error en la validación de seguridad.", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Sends the keyword to the short number in the background through SmsManager, then finishes
	 * with RESULT_OK and a confirmation message. It is reached from the SMS fragment or from a
	 * granted permission.
	 */
	void sendSMS() {
		try {
			String smsNumber = getMunicipio().getNumeroCorto();
			String smsText = getMunicipio().getKeywordUsuario();

			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(smsNumber, null, smsText, null, null);

			Intent intent = this.getIntent();
			intent.putExtra("MENSAJE_REQUEST", this.getString(R.string.olvide_clave_sms_enviado));
			setResult(RESULT_OK, intent);
			finish();

		} catch (Exception ex) {
			// Any failure while sending falls back to opening an SMS app with the same message
			// prefilled.
			sendSMSIntent();
		}
	}

	/**
	 * Opens the default SMS app addressed to the short number with the keyword as the body; the
	 * user sends it there. This activity finishes without setting a result.
	 */
	private void sendSMSIntent() {
		Uri smsUri = Uri.parse("smsto:" + getMunicipio().getNumeroCorto());
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
		sendIntent.putExtra("sms_body", getMunicipio().getKeywordUsuario());
		startActivity(sendIntent);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// The SMS fragment requests the permission through this activity, so the result arrives
		// here under MY_PERMISSIONS_REQUEST_SEND_SMS.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_SEND_SMS:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					sendSMS();


				} else {


					// A denied or cancelled request (empty result arrays) still lets the user send
					// the message by hand through the SMS app.
					sendSMSIntent();


				}
				break;

		}
	}
}

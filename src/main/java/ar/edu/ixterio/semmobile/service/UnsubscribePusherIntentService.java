package ar.edu.ixterio.semmobile.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Keep;
import android.util.Log;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.util.JsonUtils;

/**
 * Turns off the server's push subscription of this device for the user. Started by
 * MainActivity.unsubscribePusher once per app code with the extras appCode, urlSem, usuario (JSON)
 * and regID.
 */
@Keep
public class UnsubscribePusherIntentService extends IntentService {
	private static final String TAG = UnsubscribePusherIntentService.class.getSimpleName();

	public UnsubscribePusherIntentService() {
		super("UnsubscribePusherIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String appCode = intent.getStringExtra("appCode");
		String urlSem = intent.getStringExtra("urlSem");
		String usuarioJson = intent.getStringExtra("usuario");
		String regId = intent.getStringExtra("regID");

		// Without a token or a user there is no subscription to end.
		if (regId == null || regId.isEmpty() || usuarioJson == null || urlSem == null) {
			Log.d(TAG, "sin datos para desuscribir " + appCode);
			return;
		}
		Usuario usuario = JsonUtils.gson().fromJson(usuarioJson, Usuario.class);

		ResponseWS response = new WebServiceClient(this).notificationSuscribe(usuario, urlSem, regId, false);
		Log.d(TAG, "desuscripcion " + appCode + " -> " + (response != null ? response.getErrorCode() : null));
	}
}

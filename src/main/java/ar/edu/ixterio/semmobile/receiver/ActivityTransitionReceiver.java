package ar.edu.ixterio.semmobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.activity.MainActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.NotificacionEstacionamiento;

import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.List;

/**
 * Driving-while-parked warning. MainActivity registers it for activity transitions after a
 * parking starts (only when the municipio enables warningDrivingWhileParkingOn), with the action
 * ar.edu.ixterio.semmobile.ACTION_PROCESS_ACTIVITY_TRANSITIONS, and removes it
 * when the parking ends. When the user gets into a vehicle while a parking is still running, it
 * posts a notification asking to end it; tapping it opens MainActivity.
 */
@Keep
public class ActivityTransitionReceiver extends BroadcastReceiver {
	private static final String NOTIFICACION_TAG = "Movimiento_SEM";
	private static final int NOTIFICACION_ID = 2;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !ActivityTransitionResult.hasResult(intent)) {
			return;
		}
		ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
		if (result == null) {
			return;
		}
		boolean subioAlAuto = false;
		for (ActivityTransitionEvent event : result.getTransitionEvents()) {
			if (event.getActivityType() == DetectedActivity.IN_VEHICLE
					&& event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
				subioAlAuto = true;
				break;
			}
		}
		if (!subioAlAuto) {
			return;
		}

		// The watch is on and MainActivity still keeps a record of a running parking.
		SharedPreference preference = new SharedPreference(context);
		List<NotificacionEstacionamiento> activos = preference.getNotificacionesEstacionamiento();
		if (!preference.getMovimientoAuto() || activos.isEmpty()) {
			return;
		}

		String contenido;
		if (activos.size() == 1) {
			contenido = context.getString(R.string.movimiento_estacionamiento_activo, activos.get(0).getPatente());
		} else {
			contenido = context.getString(R.string.movimiento_estacionamientos_activos, activos.size());
		}

		AlarmaReceiver.notificar(context, NOTIFICACION_TAG, NOTIFICACION_ID,
				context.getString(R.string.movimiento_titulo), contenido, new Intent(context, MainActivity.class));
	}
}

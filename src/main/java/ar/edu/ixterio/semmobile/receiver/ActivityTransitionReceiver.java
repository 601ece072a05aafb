package ar.edu.ixterio.semmobile.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.v4.app.NotificationCompat;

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
	// Same channel MainActivity uses for the parking notifications.
	private static final String CHANNEL_ID = "my_channel_id_01";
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

		Intent abrir = new Intent(context, MainActivity.class);
		abrir.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pIntent = PendingIntent.getActivity(context, NOTIFICACION_ID, abrir, flags);

		NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.pref_title_notifications_sem), NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_notification_sem)
				.setContentTitle(context.getString(R.string.movimiento_titulo))
				.setContentText(contenido)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(contenido))
				.setAutoCancel(true)
				.setContentIntent(pIntent);
		notificationManager.notify(NOTIFICACION_TAG, NOTIFICACION_ID, builder.build());
	}
}

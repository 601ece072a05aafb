package ar.edu.ixterio.semmobile.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.support.v4.app.NotificationCompat;

import ar.edu.ixterio.semmobile.activity.MainActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.NotificacionEstacionamiento;
import ar.edu.ixterio.semmobile.util.SEMUtil;

/**
 * Parking reminder. MainActivity sets it with AlarmManager (once or repeating, every
 * alarma_frequency minutes) when a parking starts and cancels it when the parking ends. It posts
 * a reminder for each parking still recorded as running; tapping one opens MainActivity.
 */
@Keep
public class AlarmaReceiver extends BroadcastReceiver {
	// Same channel MainActivity uses for the parking notifications.
	private static final String CHANNEL_ID = "my_channel_id_01";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Turned off in the settings: an alarm set before stays silent.
		if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("alarma_switch", false)) {
			return;
		}
		// One reminder a running parking, under the id of the record MainActivity keeps for it: it
		// replaces that parking's notification and goes with it when the parking ends.
		Intent abrir = new Intent(context, MainActivity.class);
		abrir.putExtra(SEMUtil.GCM_NOTIFICACION_KEY, SEMUtil.GCM_NOTIFICACION_ALARMA_SEM);
		for (NotificacionEstacionamiento activo : new SharedPreference(context).getNotificacionesEstacionamiento()) {
			notificar(context, null, activo.getId(), context.getString(R.string.alarma_titulo),
					context.getString(R.string.alarma_estacionamiento_activo, activo.getPatente(), activo.getZona(), activo.getHora()), abrir);
		}
	}

	/** Posts a notification on the parking channel that opens MainActivity with the given intent. */
	static void notificar(Context context, String tag, int id, String titulo, String contenido, Intent abrir) {
		abrir.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pIntent = PendingIntent.getActivity(context, id, abrir, flags);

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
				.setContentTitle(titulo)
				.setContentText(contenido)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(contenido))
				.setAutoCancel(true)
				.setContentIntent(pIntent);
		notificationManager.notify(tag, id, builder.build());
	}
}

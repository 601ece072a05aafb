/*
 * Holds notification settings: an unread count and a pusher flag, which the constructor sets to 0
 * and false, so neither reads null before a setter runs.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

@Keep
public class NotificacionConfig {
	private Integer sinLeer;
	private Boolean pusher;

	public NotificacionConfig() {
		this.sinLeer = 0;
		this.pusher = false;
	}

	public Boolean getPusher() {
		return pusher;
	}

	public Integer getSinLeer() {
		return sinLeer;
	}

	public void setPusher(Boolean pusher) {
		this.pusher = pusher;
	}

	public void setSinLeer(Integer sinLeer) {
		this.sinLeer = sinLeer;
	}

}

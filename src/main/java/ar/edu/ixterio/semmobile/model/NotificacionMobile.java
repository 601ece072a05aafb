/*
 * Carries one notification: its message text plus two Date values, timestamp and
 * readableTimestamp. None of the three has a default, so each reads null until set, and both dates
 * are stored as given without conversion.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

import java.util.Date;

@Keep
public class NotificacionMobile {
	private String message;
	private Date timestamp;
	private Date readableTimestamp;

	public String getMessage() {
		return message;
	}

	public Date getReadableTimestamp() {
		return readableTimestamp;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setReadableTimestamp(Date readableTimestamp) {
		this.readableTimestamp = readableTimestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

}

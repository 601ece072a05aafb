package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

import java.util.Date;

/**
 * A message for the user, with its timestamp ("dd/MM/yyyy HH:mm").
 */
@Keep
public class Notificacion {
	private String message;
	private Date timestamp;

	public String getMessage() {
		return message;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
}

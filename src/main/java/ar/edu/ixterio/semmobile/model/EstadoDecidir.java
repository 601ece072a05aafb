package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

/**
 * States of a Decidir operation, as the server sends them in the estado/status field.
 */
@Keep
public enum EstadoDecidir {
	PENDING, PAYED, CANCELLED, USER_CANCELLED, SUPERVISOR_USER_CANCELLED;

	/**
	 * The text the server uses for this state, which is the constant's name.
	 */
	public String getNombre() {
		return name();
	}
}

package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

/**
 * States of a Ecopago and Ecash operation, as the server sends them in the estado/status field.
 */
@Keep
public enum EstadoEcopago {
	PENDIENTE, PAGA, CANCELADA;

	/**
	 * The text the server uses for this state, which is the constant's name.
	 */
	public String getNombre() {
		return name();
	}
}

package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

/**
 * A fixed parking point, known by its description.
 */
@Keep
public class PuntoPermanente {
	private String descripcion;

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	@Override
	public String toString() {
		return getDescripcion();
	}
}

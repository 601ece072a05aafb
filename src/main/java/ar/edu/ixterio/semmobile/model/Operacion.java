/*
 * Pairs an operation type with its date and time, both kept as plain strings with no parsing or
 * validation in this class.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

@Keep
public class Operacion {
	private String fechaHora;
	private String tipoOperacion;

	public String getFechaHora() {
		return fechaHora;
	}

	public String getTipoOperacion() {
		return tipoOperacion;
	}

	public void setFechaHora(String fechaHora) {
		this.fechaHora = fechaHora;
	}

	public void setTipoOperacion(String tipoOperacion) {
		this.tipoOperacion = tipoOperacion;
	}

}

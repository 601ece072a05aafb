/*
 * Extends PuntoPermanente with start and end date-time strings for one turno. toString returns
 * only the inherited description, so the times do not appear in the text form.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

@Keep
public class PuntoPermanenteTurno extends PuntoPermanente {

	private String fechaHoraInicio;
	private String fechaHoraFin;

	public String getFechaHoraFin() {
		return fechaHoraFin;
	}

	public String getFechaHoraInicio() {
		return fechaHoraInicio;
	}

	public void setFechaHoraFin(String fechaHoraFin) {
		this.fechaHoraFin = fechaHoraFin;
	}

	public void setFechaHoraInicio(String fechaHoraInicio) {
		this.fechaHoraInicio = fechaHoraInicio;
	}

	@Override
	public String toString() {
		return getDescripcion();
	}

}

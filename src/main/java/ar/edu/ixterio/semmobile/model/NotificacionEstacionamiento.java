package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

/**
 * Record of the reminder notification shown for a running parking: the notification id and the
 * plate, zone name and start time it shows.
 */
@Keep
public class NotificacionEstacionamiento {
	private Integer id;
	private String patente;
	private String zona;
	private String hora;

	public NotificacionEstacionamiento() {
	}

	public String getHora() {
		return hora;
	}

	public Integer getId() {
		return id;
	}

	public String getPatente() {
		return patente;
	}

	public String getZona() {
		return zona;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setPatente(String patente) {
		this.patente = patente;
	}

	public void setZona(String zona) {
		this.zona = zona;
	}

	/**
	 * Equal by notification id, so a record read back from preferences can be removed.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof NotificacionEstacionamiento)) {
			return false;
		}
		Integer otro = ((NotificacionEstacionamiento) obj).getId();
		return id != null ? id.equals(otro) : otro == null;
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}
}

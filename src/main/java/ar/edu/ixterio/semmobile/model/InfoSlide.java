package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

/**
 * One page of the intro carousel: title, text and the URL of its picture. MainActivity opens the
 * carousel when one is enabled.
 */
@Keep
public class InfoSlide {
	private Boolean habilitado;
	private String titulo;
	private String descripcion;
	private String imagen;

	public String getDescripcion() {
		return descripcion;
	}

	public Boolean getHabilitado() {
		return habilitado;
	}

	public String getImagen() {
		return imagen;
	}

	public String getTitulo() {
		return titulo;
	}
}

package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

/**
 * One page of the intro carousel: title, text and the URL of its picture. Only enabled ones are
 * shown.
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

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public void setHabilitado(Boolean habilitado) {
		this.habilitado = habilitado;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
}

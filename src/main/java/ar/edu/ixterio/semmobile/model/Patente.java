/*
 * Wraps a patente string with an optional id and marcaYModelo; equality, hashing and toString all
 * use only the patente text.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

@Keep
public class Patente {
	private Long id;
	private String patente;
	private String marcaYModelo;

	public Patente(String patente) {
		this.setPatente(patente);
	}

	@Override
	public boolean equals(Object obj) {
		// Two objects match when their patente strings are equal, whatever their id or
		// marcaYModelo, which keeps equals consistent with hashCode.
		boolean ret = false;
		if (obj instanceof Patente) {
			ret = this.getPatente().equals(((Patente) obj).getPatente());
		}
		return ret;
	}

	@Override
	public int hashCode() {
		return getPatente() != null ? getPatente().hashCode() : 0;
	}

	public Long getId() {
		return id;
	}

	public String getMarcaYModelo() {
		return marcaYModelo;
	}

	public String getPatente() {
		return patente;
	}

	/**
	 * Returns patente alone, or "patente - marcaYModelo" when the latter is non-empty; for example
	 * "ABC123" with "Ford Ka" gives "ABC123 - Ford Ka".
	 */
	public String info() {
		String ret = this.getPatente();
		if (!(this.getMarcaYModelo() == null || this.getMarcaYModelo().isEmpty())) {
			ret = ret + " - " + this.getMarcaYModelo();
		}
		return ret;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setMarcaYModelo(String marcaYModelo) {
		this.marcaYModelo = marcaYModelo;
	}

	public void setPatente(String patente) {
		this.patente = patente;
	}

	@Override
	public String toString() {
		return getPatente();
	}
}

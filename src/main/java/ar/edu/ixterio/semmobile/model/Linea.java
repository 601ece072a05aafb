package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

/**
 * One point of a zone's outline. posicion 0 starts a new polygon.
 */
@Keep
public class Linea {
	private Double lat;
	private Double lng;
	private Integer posicion;

	public Double getLat() {
		return lat;
	}

	public Double getLng() {
		return lng;
	}

	public Integer getPosicion() {
		return posicion;
	}
}

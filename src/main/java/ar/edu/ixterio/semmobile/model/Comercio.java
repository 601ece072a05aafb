package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

/**
 * A point of sale. latitud and longitud are numeric text; markerColor is the file name of its
 * marker image under the core URL's /images/.
 */
@Keep
public class Comercio {
	private String nombre;
	private String direccion;
	private String latitud;
	private String longitud;
	private String markerColor;

	public String getDireccion() {
		return direccion;
	}

	public String getLatitud() {
		return latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public String getMarkerColor() {
		return markerColor;
	}

	public String getNombre() {
		return nombre;
	}

	/**
	 * Marker title: the name, then the address when there is one, e.g. "Kiosco Sol - Av. Mitre
	 * 120".
	 */
	@Override
	public String toString() {
		String ret = getNombre() != null ? getNombre() : "";
		if (getDireccion() != null && !getDireccion().isEmpty()) {
			ret = ret.isEmpty() ? getDireccion() : ret + " - " + getDireccion();
		}
		return ret;
	}
}

/*
 * Groups a nombre, a horarios string and a color with a list of Linea objects. The list has no
 * default, so getLineas returns null until setLineas runs, and the list passed in is stored
 * without copying.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class Segmento {
	private String nombre;
	private String horarios;
	private String color;
	private List<Linea> lineas;

	public String getColor() {
		return color;
	}

	public String getHorarios() {
		return horarios;
	}

	public List<Linea> getLineas() {
		return lineas;
	}

	public String getNombre() {
		return nombre;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setHorarios(String horarios) {
		this.horarios = horarios;
	}

	public void setLineas(List<Linea> lineas) {
		this.lineas = lineas;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

}

/*
 * Describes one band of a percentage scale: a color string with start and end percentages. Nothing
 * here checks that porcentajeInicio is below porcentajeFin or that values stay between 0 and 100.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

@Keep
public class PorcentajeBalde {
	private String color;
	private Integer porcentajeFin;
	private Integer porcentajeInicio;

	public String getColor() {
		return color;
	}

	public Integer getPorcentajeFin() {
		return porcentajeFin;
	}

	public Integer getPorcentajeInicio() {
		return porcentajeInicio;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setPorcentajeFin(Integer porcentajeFin) {
		this.porcentajeFin = porcentajeFin;
	}

	public void setPorcentajeInicio(Integer porcentajeInicio) {
		this.porcentajeInicio = porcentajeInicio;
	}

}

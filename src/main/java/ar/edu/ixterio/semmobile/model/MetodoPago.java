/*
 * Holds a payment method's code, name and display name. toString returns nameToShow, so printing
 * the object shows the display name rather than the code or name.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

@Keep
public class MetodoPago {

	private String code;
	private String name;

	private String nameToShow;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameToShow() {
		return nameToShow;
	}

	public void setNameToShow(String nameToShow) {
		this.nameToShow = nameToShow;
	}

	/**
	 * Returns nameToShow exactly as stored, including null when it was never set.
	 */
	@Override
	public String toString(){
		return this.getNameToShow();
	}

}

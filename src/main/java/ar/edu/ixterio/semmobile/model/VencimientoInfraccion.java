/*
 * Pairs an expiration date with a computed value, both stored as unparsed strings. Neither has a
 * default, so each reads null until its setter runs.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

@Keep
public class VencimientoInfraccion {
	private String computedValue;
	private String expirationDate;

	public String getComputedValue() {
		return computedValue;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setComputedValue(String computedValue) {
		this.computedValue = computedValue;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

}

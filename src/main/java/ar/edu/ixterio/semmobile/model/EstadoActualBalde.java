/*
 * Mutable holder for a code, an Integer and a String, each set and read independently with no
 * checks.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

@Keep
public class EstadoActualBalde {
    private Integer emptyPlaces;
    /**
     * A single String, not a list; any splitting into separate items is left to callers.
     */
    private String licensePlates;
    private String code;

    public String getCode() {
        return code;
    }

    public Integer getEmptyPlaces() {
        return emptyPlaces;
    }

    public String getLicensePlates() {
        return licensePlates;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEmptyPlaces(Integer emptyPlaces) {
        this.emptyPlaces = emptyPlaces;
    }

    public void setLicensePlates(String licensePlates) {
        this.licensePlates = licensePlates;
    }
}

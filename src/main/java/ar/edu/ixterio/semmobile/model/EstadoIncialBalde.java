/*
 * Plain bean whose fields are all boxed or reference types, so each reads null until its setter
 * runs. Getters and setters pass values straight through with no validation and no link between
 * fields.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

@Keep
public class EstadoIncialBalde {
    /**
     * Long rather than long, so an absent id stays null instead of defaulting to 0.
     */
    private Long id;
    private String street;
    private String streetsBetween;
    /**
     * Start and end each take a latitude and a longitude, and the class never checks that both
     * halves of a pair are set, so a caller reading coordinates must handle a null in any of the
     * four.
     */
    private Double startLatitude;
    private Double startLongitude;
    private Double endLatitude;
    private Double endLongitude;
    private String code;
    /**
     * A boxed Integer, so unboxing it into an int, for example in arithmetic, throws
     * NullPointerException while it is still unset.
     */
    private Integer places;
    private String zoneName;

    public String getCode() {
        return code;
    }

    public Double getEndLatitude() {
        return endLatitude;
    }

    public Double getEndLongitude() {
        return endLongitude;
    }

    public Long getId() {
        return id;
    }

    public Integer getPlaces() {
        return places;
    }

    public Double getStartLatitude() {
        return startLatitude;
    }

    public Double getStartLongitude() {
        return startLongitude;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetsBetween() {
        return streetsBetween;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEndLatitude(Double endLatitude) {
        this.endLatitude = endLatitude;
    }

    public void setEndLongitude(Double endLongitude) {
        this.endLongitude = endLongitude;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPlaces(Integer places) {
        this.places = places;
    }

    public void setStartLatitude(Double startLatitude) {
        this.startLatitude = startLatitude;
    }

    public void setStartLongitude(Double startLongitude) {
        this.startLongitude = startLongitude;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetsBetween(String streetsBetween) {
        this.streetsBetween = streetsBetween;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}

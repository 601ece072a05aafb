/*
 * Mutable holder for a confirmation flag, two texts (saldo and cartel) and two int values, each
 * with a plain getter and setter.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

@Keep
public class EstadoPasameSaldo {
    /**
     * Starts as false, so getConfirmacion returns false rather than null before any set;
     * setConfirmacion(null) can still make it null.
     */
    private Boolean confirmacion = false;
    private String saldo;
    private String cartel;
    /**
     * Primitive ints start at 0 and cannot be null, so an unset value reads the same as an
     * explicit 0.
     */
    private int colorSaldo;
    private int colorCartel;

    public String getCartel() {
        return cartel;
    }

    public int getColorCartel() {
        return colorCartel;
    }

    public int getColorSaldo() {
        return colorSaldo;
    }

    public Boolean getConfirmacion() {
        return confirmacion;
    }

    public String getSaldo() {
        return saldo;
    }

    public void setCartel(String cartel) {
        this.cartel = cartel;
    }

    public void setColorCartel(int colorCartel) {
        this.colorCartel = colorCartel;
    }

    public void setColorSaldo(int colorSaldo) {
        this.colorSaldo = colorSaldo;
    }

    public void setConfirmacion(Boolean confirmacion) {
        this.confirmacion = confirmacion;
    }

    public void setSaldo(String saldo) {
        this.saldo = saldo;
    }
}

/*
 * Carries a saldo, a patente and a Zona as independent, nullable properties with plain getters and
 * setters.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

@Keep
public class EstadoEstacionamiento {
    /**
     * Kept as text, so no numeric parsing or formatting happens here.
     */
    private String saldo;
    private String patente;
    private Zona zona;

    public String getPatente() {
        return patente;
    }

    public String getSaldo() {
        return saldo;
    }

    public Zona getZona() {
        return zona;
    }

    public void setPatente(String patente) {
        this.patente = patente;
    }

    public void setSaldo(String saldo) {
        this.saldo = saldo;
    }

    public void setZona(Zona zona) {
        this.zona = zona;
    }


}

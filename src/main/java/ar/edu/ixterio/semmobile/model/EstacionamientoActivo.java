/*
 * Mutable data holder, either built from matricula and hora or left empty to be filled field by
 * field. Each getter returns its field and each setter replaces it, with no validation or logic
 * linking the fields.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

@Keep
public class EstacionamientoActivo {
    private Long nroCtrl;
    private String hora;
    private String matricula;
    private Integer cantidadInfracciones;
    private Zona zona;
    private Long progresoEnSegundos;
    /**
     * Starts as Boolean.TRUE rather than null, so a new instance reports true from getInicioNuevo
     * until setInicioNuevo changes it; every other field starts null.
     */
    private Boolean inicioNuevo = Boolean.TRUE;

    /**
     * Leaves every field null except inicioNuevo, for callers that fill the object through its
     * setters.
     */
    public EstacionamientoActivo() { }

    /**
     * Assigns through the setters rather than the fields directly; note the parameter order,
     * matricula first and hora second.
     */
    public EstacionamientoActivo(String matricula, String hora) {
        setHora(hora);
        setMatricula(matricula);
    }

    public Integer getCantidadInfracciones() {
        return cantidadInfracciones;
    }

    public String getHora() {
        return hora;
    }

    public Boolean getInicioNuevo() {
        return inicioNuevo;
    }

    public String getMatricula() {
        return matricula;
    }

    public Long getNroCtrl() {
        return nroCtrl;
    }

    public Long getProgresoEnSegundos() {
        return progresoEnSegundos;
    }

    public Zona getZona() {
        return zona;
    }

    public void setCantidadInfracciones(Integer cantidadInfracciones) {
        this.cantidadInfracciones = cantidadInfracciones;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public void setInicioNuevo(Boolean inicioNuevo) {
        this.inicioNuevo = inicioNuevo;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public void setNroCtrl(Long nroCtrl) {
        this.nroCtrl = nroCtrl;
    }

    public void setProgresoEnSegundos(Long progresoEnSegundos) {
        this.progresoEnSegundos = progresoEnSegundos;
    }

    public void setZona(Zona zona) {
        this.zona = zona;
    }
}

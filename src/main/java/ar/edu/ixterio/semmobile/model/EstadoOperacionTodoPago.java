/*
 * Mutable bean with eleven String and Long fields, each read and written through its own getter
 * and setter pair with no logic between them. Nothing here checks that the fields agree with each
 * other.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

@Keep
public class EstadoOperacionTodoPago {
    private String url;
    /**
     * Amounts and ids are Long while timestamp and the status values are Strings, so no date or
     * code parsing happens in this class.
     */
    private Long monto;
    private String timestamp;
    private String fineType;

    private String status;
    private String licensePlate;
    private String type;
    private Long fineId;
    private String todoPagoStatusCode;
    private String todoPagoStatusMessage;

    /**
     * This explicit no-argument constructor leaves every field null.
     */
    public EstadoOperacionTodoPago() { }

    public Long getMonto() {
        return monto;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getFineType() {
        return fineType;
    }
    
    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setMonto(Long monto) {
        this.monto = monto;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setFineType(String fineType) {
        this.fineType = fineType;
    }
    
    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public Long getFineId() {
        return fineId;
    }

    public void setFineId(Long fineId) {
        this.fineId = fineId;
    }

    public Long getTodoPagoOperationId() {
        return todoPagoOperationId;
    }

    public void setTodoPagoOperationId(Long todoPagoOperationId) {
        this.todoPagoOperationId = todoPagoOperationId;
    }

    public String getTodoPagoStatusCode() {
        return todoPagoStatusCode;
    }

    public void setTodoPagoStatusCode(String todoPagoStatusCode) {
        this.todoPagoStatusCode = todoPagoStatusCode;
    }

    public String getTodoPagoStatusMessage() {
        return todoPagoStatusMessage;
    }

    public void setTodoPagoStatusMessage(String todoPagoStatusMessage) {
        this.todoPagoStatusMessage = todoPagoStatusMessage;
    }

    /**
     * Like every other field here, it starts null.
     */
    private Long todoPagoOperationId;

}

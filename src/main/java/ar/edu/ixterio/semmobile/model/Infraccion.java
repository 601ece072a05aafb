/*
 * Carries one fine's identifiers, license plate, check date and expiration list, plus a pagar flag
 * that starts true. getActa builds a display code from the acronym and either fineCode or, when
 * fineCode is null, fineId.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class Infraccion {

    private String fineCode;
    private String fineTypeAcronym;
    private Long fineId;
    private List<VencimientoInfraccion> expirations;
    private String checkDate;
    private String licensePlateNumber;
    private Boolean pagar = true;

    public String getFineCode() {
        return fineCode;
    }

    public void setFineCode(String fineCode) {
        this.fineCode = fineCode;
    }

    public String getFineTypeAcronym() {
        return fineTypeAcronym;
    }

    public void setFineTypeAcronym(String fineTypeAcronym) {
        this.fineTypeAcronym = fineTypeAcronym;
    }

    public Long getFineId() {
        return fineId;
    }

    public void setFineId(Long fineId) {
        this.fineId = fineId;
    }

    public List<VencimientoInfraccion> getExpirations() {
        return expirations;
    }

    public void setExpirations(List<VencimientoInfraccion> expirations) {
        this.expirations = expirations;
    }

    public String getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(String checkDate) {
        this.checkDate = checkDate;
    }

    public String getLicensePlateNumber() {
        return licensePlateNumber;
    }

    public void setLicensePlateNumber(String licensePlateNumber) {
        this.licensePlateNumber = licensePlateNumber;
    }

    public Boolean getPagar() {
        return pagar;
    }

    public void setPagar(Boolean pagar) {
        this.pagar = pagar;
    }

    /**
     * With acronym "X" and fineCode "12" this gives "X-12". With fineCode null and fineId 7 it
     * gives "X-7". Null parts concatenate as the text null, so a missing acronym gives "null-12".
     */
    public String getActa() {
        return fineCode != null ? fineTypeAcronym + "-" + fineCode : fineTypeAcronym + "-" + fineId;
    }
}

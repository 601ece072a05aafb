/*
 * Wraps one list of InfoSlide items under semAndroid, which stays null until it is set.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class InfoInicial {

    public List<InfoSlide> getSemAndroid() {
        return semAndroid;
    }

    public void setSemAndroid(List<InfoSlide> semAndroid) {
        this.semAndroid = semAndroid;
    }

    private List<InfoSlide> semAndroid;

}

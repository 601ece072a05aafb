// Stand-in for com.google.android.gms.common.api.Api: it lives in play-services-base, which is not on
// the class path (only basement/tasks are); here it only names an API handed to GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    /** Used by the stand-in API entry points (e.g. LocationServices.API). */
    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

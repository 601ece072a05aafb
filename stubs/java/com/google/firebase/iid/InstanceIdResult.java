// Stand-in for com.google.firebase.iid.InstanceIdResult: the served firebase-iid is AndroidX based
// and needs the Google Play services app. Carries the locally made token.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}

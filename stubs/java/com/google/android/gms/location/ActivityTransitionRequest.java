// Stand-in for com.google.android.gms.location.ActivityTransitionRequest: activity recognition is done
// by the Google Play services app, which does not exist here. The transitions to watch for.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityTransitionRequest {

    private final List<ActivityTransition> transitions;

    public ActivityTransitionRequest(List<ActivityTransition> transitions) {
        if (transitions == null) {
            throw new NullPointerException("transitions can't be null");
        }
        if (transitions.isEmpty()) {
            throw new IllegalArgumentException("transitions can't be empty.");
        }
        this.transitions = Collections.unmodifiableList(new ArrayList<>(transitions));
    }

    @Override
    public String toString() {
        return "ActivityTransitionRequest [mTransitions=" + transitions + "]";
    }
}

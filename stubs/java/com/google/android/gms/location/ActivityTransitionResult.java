// Stand-in for com.google.android.gms.location.ActivityTransitionResult: activity recognition is done
// by the Google Play services app, which does not exist here, so nothing sends these by itself. A run
// that needs one (e.g. the user starts driving) builds it and sends the broadcast:
//   intent.putExtra("com.google.android.gms.location.EXTRA_ACTIVITY_TRANSITION_RESULT",
//           new ActivityTransitionResult(events));
// It is Parcelable; extractResult also finds it under any other extra name.
package com.google.android.gms.location;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityTransitionResult implements Parcelable {

    private static final String EXTRA = "com.google.android.gms.location.EXTRA_ACTIVITY_TRANSITION_RESULT";

    private final List<ActivityTransitionEvent> transitionEvents;

    public ActivityTransitionResult(List<ActivityTransitionEvent> transitionEvents) {
        if (transitionEvents == null) {
            throw new NullPointerException("transitionEvents list can't be null.");
        }
        this.transitionEvents = Collections.unmodifiableList(new ArrayList<>(transitionEvents));
    }

    public static boolean hasResult(Intent intent) {
        return extractResult(intent) != null;
    }

    public static ActivityTransitionResult extractResult(Intent intent) {
        if (intent == null) {
            return null;
        }
        intent.setExtrasClassLoader(ActivityTransitionResult.class.getClassLoader());
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }
        Object value = extras.get(EXTRA);
        if (value instanceof ActivityTransitionResult) {
            return (ActivityTransitionResult) value;
        }
        for (String key : extras.keySet()) {
            value = extras.get(key);
            if (value instanceof ActivityTransitionResult) {
                return (ActivityTransitionResult) value;
            }
        }
        return null;
    }

    public List<ActivityTransitionEvent> getTransitionEvents() {
        return transitionEvents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(transitionEvents);
    }

    public static final Parcelable.Creator<ActivityTransitionResult> CREATOR = new Parcelable.Creator<ActivityTransitionResult>() {
        @Override
        public ActivityTransitionResult createFromParcel(Parcel in) {
            return new ActivityTransitionResult(in.createTypedArrayList(ActivityTransitionEvent.CREATOR));
        }

        @Override
        public ActivityTransitionResult[] newArray(int size) {
            return new ActivityTransitionResult[size];
        }
    };
}

// Stand-in for com.google.android.gms.location.ActivityTransitionEvent: activity recognition is done by
// the Google Play services app, which does not exist here. One detected transition; Parcelable so it
// travels inside an ActivityTransitionResult Intent extra.
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityTransitionEvent implements Parcelable {

    private final int activityType;
    private final int transitionType;
    /**
     * Unlike the Play services class, there is no getElapsedRealTimeNanos getter, so this
     * timestamp is only written to parcels and shown by toString.
     */
    private final long elapsedRealTimeNanos;

    public ActivityTransitionEvent(int activityType, int transitionType, long elapsedRealTimeNanos) {
        this.activityType = activityType;
        this.transitionType = transitionType;
        this.elapsedRealTimeNanos = elapsedRealTimeNanos;
    }

    public int getActivityType() {
        return activityType;
    }

    public int getTransitionType() {
        return transitionType;
    }

    @Override
    public String toString() {
        return "ActivityType " + activityType + " TransitionType " + transitionType + " ElapsedRealTimeNanos " + elapsedRealTimeNanos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(activityType);
        out.writeInt(transitionType);
        out.writeLong(elapsedRealTimeNanos);
    }

    public static final Parcelable.Creator<ActivityTransitionEvent> CREATOR = new Parcelable.Creator<ActivityTransitionEvent>() {
        @Override
        public ActivityTransitionEvent createFromParcel(Parcel in) {
            return new ActivityTransitionEvent(in.readInt(), in.readInt(), in.readLong());
        }

        @Override
        public ActivityTransitionEvent[] newArray(int size) {
            return new ActivityTransitionEvent[size];
        }
    };
}

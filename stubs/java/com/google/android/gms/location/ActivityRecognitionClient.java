// Stand-in for com.google.android.gms.location.ActivityRecognitionClient: activity recognition is done
// by the Google Play services app, which does not exist here. Registrations are kept (PendingIntent
// and request) but nothing is ever detected: a run that needs a transition (e.g. entering
// IN_VEHICLE) sends the broadcast itself, with an ActivityTransitionResult as an Intent extra.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActivityRecognitionClient {

    /** One registry for the process, as Play services keeps one per app. */
    private static final Map<PendingIntent, ActivityTransitionRequest> TRANSITION_REGISTRATIONS =
            Collections.synchronizedMap(new LinkedHashMap<PendingIntent, ActivityTransitionRequest>());

    private final Context context;

    ActivityRecognitionClient(Context context) {
        this.context = context;
    }

    public Task<Void> requestActivityTransitionUpdates(ActivityTransitionRequest activityTransitionRequest, PendingIntent pendingIntent) {
        if (activityTransitionRequest == null || pendingIntent == null) {
            throw new NullPointerException("request and pendingIntent must not be null");
        }
        TRANSITION_REGISTRATIONS.put(pendingIntent, activityTransitionRequest);
        return Tasks.forResult(null);
    }

    public Task<Void> removeActivityTransitionUpdates(PendingIntent pendingIntent) {
        if (pendingIntent == null) {
            throw new NullPointerException("pendingIntent must not be null");
        }
        TRANSITION_REGISTRATIONS.remove(pendingIntent);
        return Tasks.forResult(null);
    }
}

// Stand-in for com.google.android.gms.location.FusedLocationProviderClient: the real one gets fixes
// from the Google Play services app, which does not exist here. The device's location is a setting,
// system properties sem.lat / sem.lng (default -34.77, -58.62, La Matanza): requestLocationUpdates
// delivers it once to the callback on the given looper (the calling thread's when null), unless the
// callback is removed first. Like the real one it needs a location permission.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    /** Deliveries not yet made, by callback (one provider for the whole process, as on a phone). */
    private static final Map<LocationCallback, Object[]> PENDING = Collections.synchronizedMap(new IdentityHashMap<LocationCallback, Object[]>());

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        if (request == null || callback == null) {
            throw new NullPointerException("request and callback must not be null");
        }
        if (!hasLocationPermission(context)) {
            throw new SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission to request location updates.");
        }
        Looper target = looper != null ? looper : Looper.myLooper();
        if (target == null) {
            throw new IllegalStateException("Can't create handler inside thread that has not called Looper.prepare()");
        }
        removePending(callback);
        final Handler handler = new Handler(target);
        final Runnable delivery = new Runnable() {
            @Override
            public void run() {
                PENDING.remove(callback);
                callback.onLocationResult(new LocationResult(Collections.singletonList(deviceLocation())));
            }
        };
        PENDING.put(callback, new Object[]{handler, delivery});
        handler.post(delivery);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        removePending(callback);
        return Tasks.forResult(null);
    }

    private static void removePending(LocationCallback callback) {
        Object[] pending = PENDING.remove(callback);
        if (pending != null) {
            ((Handler) pending[0]).removeCallbacks((Runnable) pending[1]);
        }
    }

    private static boolean hasLocationPermission(Context context) {
        int pid = Process.myPid();
        int uid = Process.myUid();
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED;
    }

    /** Setting: the device's location, system properties sem.lat / sem.lng. */
    private static Location deviceLocation() {
        Location location = new Location("fused");
        location.setLatitude(Double.parseDouble(System.getProperty("sem.lat", "-34.77")));
        location.setLongitude(Double.parseDouble(System.getProperty("sem.lng", "-58.62")));
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}

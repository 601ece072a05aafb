// Stand-in for com.google.firebase.firestore.Query: firebase-firestore is not served here and the
// real one needs Google's servers. Queries run over the documents of the local JSON file read by
// FirebaseFirestore; whereEqualTo filters them for real.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {

    private final String collectionPath;
    /** Pairs of (field path, value), all of which must match. */
    private final List<Object[]> equalityFilters;

    Query(String collectionPath, List<Object[]> equalityFilters) {
        this.collectionPath = collectionPath;
        this.equalityFilters = Collections.unmodifiableList(new ArrayList<>(equalityFilters));
    }

    public Query whereEqualTo(String field, Object value) {
        if (field == null || field.isEmpty()) {
            throw new IllegalArgumentException("Invalid field path: must not be null or empty.");
        }
        List<Object[]> filters = new ArrayList<>(equalityFilters);
        filters.add(new Object[]{field, value});
        return new Query(collectionPath, filters);
    }

    /** One-shot read. Listeners added to the task are called on the main thread by the Tasks API. */
    public Task<QuerySnapshot> get() {
        try {
            return Tasks.forResult(run());
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Delivers the current result once, on the main looper as the real client does. The local
     * file is not watched, so no later events follow. After an error the listener gets nothing
     * more, as in Firestore.
     */
    public ListenerRegistration addSnapshotListener(final EventListener<QuerySnapshot> listener) {
        if (listener == null) {
            throw new NullPointerException("Provided EventListener must not be null.");
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final boolean[] removed = {false};
        final Runnable delivery = new Runnable() {
            @Override
            public void run() {
                if (removed[0]) {
                    return;
                }
                QuerySnapshot snapshot;
                try {
                    snapshot = Query.this.run();
                } catch (FirebaseFirestoreException e) {
                    listener.onEvent(null, e);
                    return;
                }
                listener.onEvent(snapshot, null);
            }
        };
        mainHandler.post(delivery);
        return new ListenerRegistration() {
            @Override
            public void remove() {
                removed[0] = true;
                mainHandler.removeCallbacks(delivery);
            }
        };
    }

    private QuerySnapshot run() throws FirebaseFirestoreException {
        List<QueryDocumentSnapshot> matches = new ArrayList<>();
        for (Map<String, Object> document : FirebaseFirestore.readCollection(collectionPath)) {
            if (matchesAll(document)) {
                matches.add(new QueryDocumentSnapshot(document));
            }
        }
        return new QuerySnapshot(matches);
    }

    private boolean matchesAll(Map<String, Object> document) {
        for (Object[] filter : equalityFilters) {
            Object[] found = lookUp(document, (String) filter[0]);
            if (found == null || !sameValue(found[0], filter[1])) {
                return false;
            }
        }
        return true;
    }

    /** Follows a dotted field path; null when the field is missing, else a one-element holder. */
    @SuppressWarnings("unchecked")
    private static Object[] lookUp(Map<String, Object> document, String fieldPath) {
        Object current = document;
        for (String segment : fieldPath.split("\\.", -1)) {
            if (!(current instanceof Map) || !((Map<String, Object>) current).containsKey(segment)) {
                return null;
            }
            current = ((Map<String, Object>) current).get(segment);
        }
        return new Object[]{current};
    }

    /** Firestore equality: numbers compare by value whatever their Java type; others by equals. */
    private static boolean sameValue(Object stored, Object wanted) {
        if (stored instanceof Number && wanted instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) wanted).doubleValue();
        }
        return stored == null ? wanted == null : stored.equals(wanted);
    }
}

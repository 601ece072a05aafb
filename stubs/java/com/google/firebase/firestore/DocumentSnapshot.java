// Stand-in for com.google.firebase.firestore.DocumentSnapshot: firebase-firestore is not served here
// and the real one needs Google's servers. Wraps one document of the local JSON file.
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentSnapshot {

    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    /** A fresh copy of the document's fields on every call, as the real one returns. */
    public Map<String, Object> getData() {
        return data == null ? null : new LinkedHashMap<>(data);
    }
}

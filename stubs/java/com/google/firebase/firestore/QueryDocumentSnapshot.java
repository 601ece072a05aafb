// Stand-in for com.google.firebase.firestore.QueryDocumentSnapshot: firebase-firestore is not served
// here and the real one needs Google's servers. A document a query matched (it always exists).
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(Map<String, Object> data) {
        super(data);
    }
}

// Stand-in for com.google.firebase.firestore.CollectionReference: firebase-firestore is not served
// here and the real one needs Google's servers. A collection is a Query with no filter over the
// documents of the local JSON file.
package com.google.firebase.firestore;

import java.util.Collections;

public class CollectionReference extends Query {

    CollectionReference(String collectionPath) {
        super(collectionPath, Collections.<Object[]>emptyList());
    }
}

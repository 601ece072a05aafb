// Stand-in for com.google.firebase.firestore.ListenerRegistration (what addSnapshotListener returns):
// firebase-firestore is not served here.
package com.google.firebase.firestore;

public interface ListenerRegistration {

    void remove();
}

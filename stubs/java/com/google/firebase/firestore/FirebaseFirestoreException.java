// Stand-in for com.google.firebase.firestore.FirebaseFirestoreException: firebase-firestore is not
// served here. Raised when the local JSON file of documents cannot be read.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    FirebaseFirestoreException(String message, Throwable cause) {
        super(message, cause);
    }
}

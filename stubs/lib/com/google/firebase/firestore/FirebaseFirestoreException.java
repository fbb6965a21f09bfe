// Stand-in for Firebase Cloud Firestore's com.google.firebase.firestore.FirebaseFirestoreException: the error
// handed to listeners and failed tasks.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}

// Stand-in for Firebase Cloud Firestore's com.google.firebase.firestore.EventListener: receives a snapshot, or
// an error, on the main thread.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}

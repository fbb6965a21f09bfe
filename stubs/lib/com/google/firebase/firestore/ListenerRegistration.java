// Stand-in for Firebase Cloud Firestore's com.google.firebase.firestore.ListenerRegistration: stops a snapshot
// listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}

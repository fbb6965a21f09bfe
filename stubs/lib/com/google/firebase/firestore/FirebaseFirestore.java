// Stand-in for Firebase Cloud Firestore's com.google.firebase.firestore.FirebaseFirestore (not served by any
// registry here): the entry point handing out collection references. Documents are read over HTTP from
// <api.base>firestore/<collection>/<document>, see DocumentReference.
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}

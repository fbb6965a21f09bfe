// Stand-in for Firebase Cloud Firestore's com.google.firebase.firestore.CollectionReference: names one
// collection and hands out references to its documents.
package com.google.firebase.firestore;

public class CollectionReference {
    private final String collectionPath;

    CollectionReference(String collectionPath) {
        this.collectionPath = collectionPath;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(collectionPath, documentPath);
    }
}

/*
 * Makes a new object per getInstance call, and set returns void where Firestore returns a Task.
 */
package com.google.firebase.firestore;

import android.util.Log;

/**
 * Stand-in for Cloud Firestore: logs the documents it is given and stores or sends nothing.
 */
public class FirebaseFirestore {

    public static FirebaseFirestore getInstance() {
        return new FirebaseFirestore();
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(path);
    }

    public static class CollectionReference {
        private final String path;

        CollectionReference(String path) {
            this.path = path;
        }

        public DocumentReference document(String id) {
            return new DocumentReference(path + "/" + id);
        }
    }

    public static class DocumentReference {
        private final String path;

        DocumentReference(String path) {
            this.path = path;
        }

        public void set(Object data) {
            Log.v("FirebaseFirestore", "set " + path + " " + data);
        }
    }
}

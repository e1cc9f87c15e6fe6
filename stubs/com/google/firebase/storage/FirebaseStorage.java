/*
 * Stand-in for the Firebase Storage SDK (not served here). The "server" is an in-memory map from
 * object path to bytes, shared by the whole process (StorageReference keeps it); tests fill it
 * through the same API, e.g. getReference("a/b.txt").putBytes(bytes, metadata).
 */
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    public StorageReference getReference(String path) {
        return getReference().child(path);
    }
}

/*
 * Stand-in for the Firebase Realtime Database SDK (not served here). The database is an
 * in-memory tree shared by the whole process; it is read and written through the real API
 * (getReference().child(path).setValue(value)), and value listeners hear of it on the main looper.
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}

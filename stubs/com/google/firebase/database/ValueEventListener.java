/*
 * Stand-in for the Firebase Realtime Database SDK (not served here): hears the value at a path
 * when it is added and after each change at, below or above that path.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}

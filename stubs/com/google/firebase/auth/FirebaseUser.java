/*
 * Stand-in for the Firebase Auth SDK (not served here): the signed-in user, known by the e-mail
 * that the Google ID token named.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}

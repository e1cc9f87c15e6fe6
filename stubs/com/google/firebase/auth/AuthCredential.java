/*
 * Stand-in for the Firebase Auth SDK (not served here): a credential made by GoogleAuthProvider,
 * carrying the Google ID token that FirebaseAuth.signInWithCredential checks.
 */
package com.google.firebase.auth;

public class AuthCredential {

    private final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }

    String getIdToken() {
        return idToken;
    }
}

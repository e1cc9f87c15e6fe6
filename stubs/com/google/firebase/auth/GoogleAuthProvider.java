/*
 * Stand-in for the Firebase Auth SDK (not served here): turns a Google ID token into a credential
 * for FirebaseAuth.signInWithCredential. The access token is not used.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}

/*
 * Stand-in for Google Sign-In (a plain stand-in): the signed-in Google account. Its id is
 * its e-mail, and its ID token has the form "email:<address>", which the Firebase Auth stand-in
 * reads to resolve the user.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getId() {
        return email;
    }

    public String getIdToken() {
        return "email:" + email;
    }
}

/*
 * Stand-in for the Firebase Auth SDK (not served here): the result of a successful sign-in.
 * The app reads the user through FirebaseAuth.getCurrentUser(), so it offers no members.
 */
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}

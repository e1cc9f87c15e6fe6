/*
 * Stand-in for the Firebase Auth SDK (not served here): FirebaseAuth with the members the app
 * calls. A Google credential signs in the account that its ID token names; the Google Sign-In
 * stand-in issues tokens of the form "email:<address>". Any other token fails the sign-in Task.
 * The signed-in user lasts for the process, as the real SDK keeps it across restarts.
 */
package com.google.firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final String TOKEN_PREFIX = "email:";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential.getIdToken();
        if (token == null || !token.startsWith(TOKEN_PREFIX)
                || TextUtils.isEmpty(token.substring(TOKEN_PREFIX.length()))) {
            return Tasks.forException(new IllegalArgumentException("Invalid Google ID token"));
        }
        FirebaseUser user = new FirebaseUser(token.substring(TOKEN_PREFIX.length()));
        synchronized (this) {
            currentUser = user;
        }
        return Tasks.forResult(new AuthResult());
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}

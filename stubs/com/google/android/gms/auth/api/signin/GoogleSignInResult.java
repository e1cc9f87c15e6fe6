/*
 * Stand-in for Google Sign-In (a plain stand-in): the answer of
 * GoogleSignInApi.getSignInResultFromIntent, a success when it names an account.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}

/*
 * Stand-in for Google Sign-In (a plain stand-in). It answers with the account that the
 * caller's data names: the Intent handed back from the sign-in screen (the one getSignInIntent
 * starts) names the chosen account in its String extra "email". A test sets it, as
 * the system sign-in screen would. With no account named, the result is not a success. The
 * stand-in keeps no account of its own, so signOut has nothing to clear.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    private static final String EXTRA_EMAIL = "email";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.api.signin.SIGN_IN");
    }

    public void signOut(GoogleApiClient client) {
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String email = data.getStringExtra(EXTRA_EMAIL);
        return new GoogleSignInResult(TextUtils.isEmpty(email) ? null : new GoogleSignInAccount(email));
    }
}

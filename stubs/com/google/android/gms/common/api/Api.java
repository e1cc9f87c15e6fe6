/*
 * Stand-in for Google Play services (the sign-in part is a plain stand-in by rule): the token
 * that names an API for GoogleApiClient.Builder.addApi, typed by the API's options.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}

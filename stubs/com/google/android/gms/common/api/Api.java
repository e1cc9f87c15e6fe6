/*
 * Stand-in for Google Play services (the sign-in part is a plain stand-in): the token
 * that names an API for GoogleApiClient.Builder.addApi, typed by the API's options.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}

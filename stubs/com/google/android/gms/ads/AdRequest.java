/*
 * Stand-in for the Google Mobile Ads SDK (a plain stand-in): an ad request. It carries no
 * targeting, as the app sets none.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

/*
 * Stand-in for the Google Mobile Ads SDK (plain stand-in by rule): an ad request. It carries no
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

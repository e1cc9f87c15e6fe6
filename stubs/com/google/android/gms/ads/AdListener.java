/*
 * Stand-in for the Google Mobile Ads SDK (a plain stand-in): told what becomes of an
 * interstitial. This stand-in never fails a request, so onAdFailedToLoad is not called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}

/*
 * Stand-in for the Google Mobile Ads SDK (a plain stand-in): what a watched rewarded ad
 * grants. The stand-in's ads have nothing to watch, so it grants none.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}

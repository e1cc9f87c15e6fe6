/*
 * Sets up the mobile ads SDK when the process starts and keeps one interstitial ad loading for the
 * app to show on demand. loadInterstitial builds a fresh ad whose listener sets the public
 * adLoaded and adClosed flags. showInterstitial displays the ad only when it is loaded and enough
 * launches have passed, then starts loading the next one.
 */
package com.syritix.cna;

import android.app.Application;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.practice.R;

public class MyApplication extends Application {
    private InterstitialAd mInterstitialAd;
    /**
     * Both flags are set true by the ad listener and never cleared in this class.
     */
    public boolean adClosed = false;
    public boolean adLoaded = false;

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, getString(R.string.ad_app_id));
        loadInterstitial();
    }

    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                adLoaded = true;
                AppUtils.logDebug("MyApplication","onAdLoaded addLoaded");
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                AppUtils.logErrorMessage("MyApplication", "onAdFailedToLoad mInterstitialAd error " + errorCode);
            }
            @Override
            public void onAdClosed() {
                adClosed = true;
                AppUtils.logDebug("MyApplication","onAdClosed addClosed");
            }
        });
        return interstitialAd;
    }

    public void showInterstitial() {
        // Show the ad if it's ready. Otherwise continue launch.
        int noOfLaunches = AppUtils.getLaunchCount(AppUtils.getPrefs(this));
        // Shows only when the launch count is above 2: a count of 3 passes, 2 does not. A shown ad
        // is followed at once by a new load.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && noOfLaunches > 2) {
            mInterstitialAd.show();
            loadInterstitial();
        } else {
            AppUtils.logErrorMessage("MyApplication", "showInterstitial mInterstitialAd =" + mInterstitialAd + ", noOfLaunches " + noOfLaunches);
        }
    }

    public void loadInterstitial() {
        // With ads disabled nothing is created, so mInterstitialAd keeps its previous value, null
        // before any load, and showInterstitial only logs.
        if (AppUtils.config.isAdsEnabled()) {
            mInterstitialAd = createInterstitialAd();
            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            // Begin loading your interstitial.
            mInterstitialAd.loadAd(adRequest);
        }
    }
}

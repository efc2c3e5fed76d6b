package com.bralano.compassdigital.danyl;

import android.app.Activity;

import com.bralano.compassdigital.utils.AppManager;

import adservice.AdService;

public class AdLoader {

    /**
     * Shows an interstitial from the ad service unless ads are removed; the activity finishes when
     * the ad closes or when there is none.
     */
    public static void loadInterstitialIfAllowed(Activity activity) {
        AppManager appManager = AppManager.getInstance();
        if (appManager.isAdsRemoved || appManager.isAdsRemovedWithRewardedVideo()
                || !AdService.showInterstitial(activity, activity::finish)) {
            InfoLogger.logInfo("@@ no interstitial");
            activity.finish();
        }
    }
}

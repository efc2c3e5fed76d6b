/*
 * A process-wide settings singleton, created on the first getInstance and loaded from the
 * "AppManager" shared preferences. Callers change its public fields in place and must call save
 * for isMetric, isTrueNorth, themeType and rewardedVideoTime to persist. currentLocation and
 * isAdsRemoved are never saved.
 */
package com.bralano.compassdigital.utils;

import android.content.SharedPreferences;
import android.location.Location;

import com.bralano.compassdigital.NVApplication;

public class AppManager {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long REWARD_DURATION = 24 * 60 * 60 * 1000L;
    private static AppManager instance;

    public boolean isMetric = true;
    public boolean isTrueNorth = false;
    public int themeType = 0;
    /** Purchase flag; no billing is behind it, so it stays false. */
    public boolean isAdsRemoved = false;
    /** When the last rewarded video was watched: ads stay off for a day after it. */
    public long rewardedVideoTime = 0;
    public Location currentLocation;

    /**
     * The field initialisers serve as defaults for missing keys.
     */
    private AppManager() {
        SharedPreferences prefs = prefs();
        isMetric = prefs.getBoolean("isMetric", isMetric);
        isTrueNorth = prefs.getBoolean("isTrueNorth", isTrueNorth);
        themeType = prefs.getInt("themeType", themeType);
        rewardedVideoTime = prefs.getLong("rewardedVideoTime", rewardedVideoTime);
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return NVApplication.getContext().getSharedPreferences("AppManager", 0);
    }

    /**
     * apply writes to disk in the background and does not report failure.
     */
    public void save() {
        prefs().edit()
                .putBoolean("isMetric", isMetric)
                .putBoolean("isTrueNorth", isTrueNorth)
                .putInt("themeType", themeType)
                .putLong("rewardedVideoTime", rewardedVideoTime)
                .apply();
    }

    public boolean isAdsRemovedWithRewardedVideo() {
        // A video watched at time T keeps this true until T + 86,400,000 ms. With the default 0,
        // the difference is the whole current time, so it is false.
        return System.currentTimeMillis() - rewardedVideoTime < REWARD_DURATION;
    }

    /**
     * At density 2.0, for example, 16 dp gives 32 px.
     */
    public float pxFromDp(float dp) {
        return dp * NVApplication.getContext().getResources().getDisplayMetrics().density;
    }
}

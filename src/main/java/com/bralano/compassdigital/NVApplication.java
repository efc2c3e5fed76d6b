/*
 * Publishes the broadcast action names used across the app, keeps the application context in a
 * static field for code that has no context of its own, and counts started activities. AppManager
 * reads its preferences through getContext, so onCreate must run first. onCreate also initialises
 * the shared image loader with its defaults.
 */
package com.bralano.compassdigital;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class NVApplication extends Application implements Application.ActivityLifecycleCallbacks {
    public static final String LOCATION_UPDATED = "com.bralano.compassdigital.LOCATION_UPDATED";
    public static final String SHOW_AD = "com.bralano.compassdigital.SHOW_AD";
    public static final String SHOW_REWARDED_VIDEO = "com.bralano.compassdigital.SHOW_REWARDED_VIDEO";

    private static Context context;
    /**
     * Goes up in onActivityStarted and down in onActivityStopped, so it counts activities started
     * but not yet stopped. isAnyActivityVisible is true while it is above zero, including during a
     * switch, because the next activity starts before the previous one stops.
     */
    private static int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        startedActivities = 0;
        registerActivityLifecycleCallbacks(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isAnyActivityVisible() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}

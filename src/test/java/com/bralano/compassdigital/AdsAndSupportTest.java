/*
 * Robolectric tests of the support dialog schedule, the rewarded-video reward and the interstitial
 * flow, run through MainActivity and IndecisionActivity. Each test starts with a new AppManager
 * singleton and the runtime permissions granted. Elapsed time is faked by backdating stored
 * timestamps rather than by moving the clock. AdService.giveRewardedVideo and giveInterstitial
 * make an ad available, and the ads then show as dialogs.
 */
package com.bralano.compassdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bralano.compassdigital.utils.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import adservice.AdService;

@RunWith(RobolectricTestRunner.class)
public class AdsAndSupportTest {
    /**
     * One day in milliseconds, the unit for the stored show dates and the reward window.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    public void setUp() {
        // Clearing the singleton means each test gets a new AppManager instead of one left over by
        // an earlier test.
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static SharedPreferences supportUs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SupportUs", 0);
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Dialog supportDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Counts only a showing dialog that holds the no-thanks button, so ad dialogs and
        // dismissed dialogs count as none.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btnNoThanks) != null ? dialog : null;
    }

    @Test
    public void supportDialogComesThreeDaysAfterFirstLaunchAndNoThanksMovesItToFour() {
        start();
        // First launch: no dialog, and the launch count in the app's main preferences is 1.
        assertEquals(null, supportDialog());
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("com.bralano.compassdigital", 0).getLong("launch_count", 0));

        // Backdating lastShowDate by 3 days and a minute makes the default 3-day wait due at the
        // next start.
        supportUs().edit().putLong("lastShowDate", System.currentTimeMillis() - 3 * DAY - 60000).apply();
        start();
        Dialog dialog = supportDialog();
        dialog.findViewById(R.id.btnNoThanks).performClick();
        assertFalse(dialog.isShowing());
        // No thanks closes the dialog and stores a 4-day wait for the next showing.
        assertEquals(4, supportUs().getInt("showAfterDays", 0));
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("com.bralano.compassdigital", 0).getLong("launch_count", 0));

        supportUs().edit().putLong("lastShowDate", System.currentTimeMillis() - 3 * DAY - 60000).apply();
        start();
        // At 3 days with the 4-day wait no dialog opens, so the latest dialog is still the
        // dismissed one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        supportUs().edit().putLong("lastShowDate", System.currentTimeMillis() - 4 * DAY - 60000).apply();
        // At 4 days and a minute the support dialog shows again, as a new dialog.
        start();
        Dialog again = supportDialog();
        assertTrue(again != null && again != dialog);
    }

    @Test
    public void watchVideoGrantsADayWithoutAdsWhenTheServiceHasAVideo() {
        // A lastShowDate of 1 ms after the epoch is long past, so the dialog shows at this start.
        supportUs().edit().putLong("lastShowDate", 1).apply();
        start();
        AdService.giveRewardedVideo();
        supportDialog().findViewById(R.id.btnWatchVideo).performClick();
        // Idling runs the work posted by the click, which opens the video dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        // The reward is not granted while the video is showing, only after it is dismissed.
        assertFalse(AppManager.getInstance().isAdsRemovedWithRewardedVideo());
        video.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppManager.getInstance().isAdsRemovedWithRewardedVideo());
        // A new AppManager still reports the reward, so it is persisted, not only held in memory.
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
        assertTrue(AppManager.getInstance().isAdsRemovedWithRewardedVideo());
    }

    @Test
    public void showAdOpensIndecisionActivityWhichFinishesWithoutAnAd() {
        MainActivity activity = start();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // The loop above drained the activities started during setup, so the next one read is the
        // one this broadcast starts.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IndecisionActivity.class.getName(), next.getComponent().getClassName());

        IndecisionActivity indecision = Robolectric.buildActivity(IndecisionActivity.class, next).setup().get();
        // With no interstitial given, IndecisionActivity finishes during setup.
        assertTrue(indecision.isFinishing());
    }

    @Test
    public void givenInterstitialIsShownFirstUnlessARewardRemovedAds() {
        AdService.giveInterstitial();
        IndecisionActivity indecision = Robolectric.buildActivity(IndecisionActivity.class).setup().get();
        Dialog ad = ShadowDialog.getLatestDialog();
        // With an interstitial given, the ad shows and the activity stays open until the ad is
        // dismissed.
        assertTrue(ad.isShowing());
        assertFalse(indecision.isFinishing());
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(indecision.isFinishing());

        AdService.giveInterstitial();
        // A reward that has a minute of its day left suppresses the interstitial: the activity
        // finishes and no new dialog appears.
        AppManager.getInstance().rewardedVideoTime = System.currentTimeMillis() - DAY + 60000;
        assertTrue(Robolectric.buildActivity(IndecisionActivity.class).setup().get().isFinishing());
        assertSame(ad, ShadowDialog.getLatestDialog());
        // One millisecond past a day the reward has lapsed, and the activity waits on an ad again.
        AppManager.getInstance().rewardedVideoTime = System.currentTimeMillis() - DAY - 1;
        assertFalse(Robolectric.buildActivity(IndecisionActivity.class).setup().get().isFinishing());
    }
}

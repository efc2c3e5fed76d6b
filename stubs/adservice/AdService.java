/*
 * Stand-in for the ad network's SDK (interstitials and rewarded videos), which can't run here.
 * It has no ad to show unless a test's own call gives it one; a given ad is shown as a plain
 * dialog, and closing that dialog counts as watching it.
 */
package adservice;

import android.app.Activity;
import android.app.AlertDialog;

public final class AdService {
    private static int interstitials = 0;
    private static int rewardedVideos = 0;

    private AdService() {}

    /** For tests only: the service gets one interstitial to show. */
    public static void giveInterstitial() {
        interstitials++;
    }

    /** For tests only: the service gets one rewarded video to show. */
    public static void giveRewardedVideo() {
        rewardedVideos++;
    }

    /** Shows an interstitial if the service has one; onClosed runs when it closes. */
    public static boolean showInterstitial(Activity activity, Runnable onClosed) {
        if (interstitials == 0)
            return false;
        interstitials--;
        show(activity, "Ad", onClosed);
        return true;
    }

    /** Shows a rewarded video if the service has one; onRewarded runs when it has been watched. */
    public static boolean showRewardedVideo(Activity activity, Runnable onRewarded) {
        if (rewardedVideos == 0)
            return false;
        rewardedVideos--;
        show(activity, "Rewarded video", onRewarded);
        return true;
    }

    private static void show(Activity activity, String title, Runnable onClosed) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setPositiveButton("Close", null)
                .setOnDismissListener(dialog -> onClosed.run())
                .show();
    }
}

/*
 * Counts launches and records the first-launch time in the preferences file named after the
 * package. Once at least three launches and three days have passed, it calls showRateDialog.
 * openStore and disableRating set "dontshowagain", after which appLaunched returns at once and
 * stops counting.
 */
package com.bralano.compassdigital.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateAppHelper {
    private final static String APP_TITLE = "Compass 54";
    private final static String APP_PNAME = "com.bralano.compassdigital";

    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 3;

    public RateAppHelper() {
    }

    /**
     * All writes go through one editor applied at the end, including any made via the editor
     * passed to showRateDialog. Example: on the third launch, with the first launch stored at T,
     * the prompt condition holds once now is at least T + 259,200,000 ms.
     */
    public static void appLaunched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("com.bralano.compassdigital", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext,editor);
            }
        }

        editor.apply();
    }
    private static void showRateDialog(Context mContext,final SharedPreferences.Editor editor) {
        // The builder is prepared but never shown
        new AlertDialog.Builder(mContext)
                .setTitle("Rate " + APP_TITLE);
    }

    /**
     * editor may be null; then only the store page is opened and the dialog dismissed. commit
     * writes the flag before the activity starts.
     */
    static void openStore(SharedPreferences.Editor editor,Context mContext,DialogInterface dialog, int which) {
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
        dialog.dismiss();
    }

    /**
     * Sets the same flag as openStore without leaving the app.
     */
    static void disableRating(SharedPreferences.Editor editor,DialogInterface dialog, int which) {
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
        dialog.dismiss();
    }




    private void showRate() {
    }
}

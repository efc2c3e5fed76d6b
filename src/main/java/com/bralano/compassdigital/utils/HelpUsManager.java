/*
 * Runs a recurring support prompt kept in the "SupportUs" preferences file. app_launched seeds the
 * last-shown time once. checkAndShowRateDialog shows the dialog once that time plus showAfterDays
 * days has passed, restamping the time first. The dialog's buttons either ask for a rewarded video
 * through a local broadcast or stretch the interval to four days.
 */
package com.bralano.compassdigital.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bralano.compassdigital.NVApplication;
import com.bralano.compassdigital.R;

public class HelpUsManager {


    /**
     * Only a call that finds no stored lastShowDate writes anything: it stamps the current time
     * and a 3-day interval, so the first prompt comes three days after that call. A set
     * "dontshowagain" flag skips even that.
     */
    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("SupportUs", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) { return ; }



        long firstLaunchDate = prefs.getLong("lastShowDate", 0);
        if (firstLaunchDate != 0) return; // first launch done

             SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("lastShowDate", System.currentTimeMillis());
            editor.putInt("showAfterDays", 3);
            editor.apply();
        }


    public static void checkAndShowRateDialog(Activity activity){
        SharedPreferences prefs = activity.getSharedPreferences("SupportUs", Context.MODE_PRIVATE);
        long lastShowDate = prefs.getLong("lastShowDate", 0);
        int showAfterDays = prefs.getInt("showAfterDays", 3);
        // The interval is in milliseconds, e.g. 3 days is 259,200,000. If app_launched never ran,
        // lastShowDate is 0 and the dialog shows at once.
        if (lastShowDate + ( showAfterDays * 24 * 60 * 60 * 1000) > System.currentTimeMillis()) return;
        // The time is restamped before showing, so the next prompt counts from this one whichever
        // button is pressed.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastShowDate", System.currentTimeMillis());
        editor.apply();
        showRateDialog(activity);

    }

    private static void showRateDialog(final Activity activity){
        final Dialog rateDialog = new Dialog(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_rate_app, null);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// Ask for window without title
        rateDialog.setContentView(view);// Get the xml view for dialog
        // Not cancelable, so only the two buttons close it.
        rateDialog.setCancelable(false);
        rateDialog.show();
        view.findViewById(R.id.btnWatchVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateDialog.dismiss();
                // showAfterDays is left as it was, so the next prompt follows the current
                // interval.
                LocalBroadcastManager.getInstance(NVApplication.getContext()).sendBroadcast(new Intent(NVApplication.SHOW_REWARDED_VIDEO));

            }
        });
        view.findViewById(R.id.btnNoThanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateDialog.dismiss();
                SharedPreferences prefs = activity.getSharedPreferences("SupportUs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Declining lengthens the wait from 3 to 4 days, counted from this showing.
                editor.putInt("showAfterDays", 4);
                editor.apply();
            }
        });
    }
}

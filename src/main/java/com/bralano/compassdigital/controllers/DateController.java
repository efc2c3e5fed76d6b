/*
 * Shows the current date, local time and GMT time in three text views and refreshes them about
 * once a second. The constructor finds the views, sets only the two GMT formatters to GMT and
 * starts the repeating tick; the other formatters keep the device's default zone. Each tick reads
 * the shared metric flag afresh to choose 24-hour or 12-hour patterns, so a unit change shows up
 * on the next tick.
 */
package com.bralano.compassdigital.controllers;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.bralano.compassdigital.R;
import com.bralano.compassdigital.utils.AppManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateController {
    private TextView dateTxt;
    private TextView gmtTimeTxt;
    private TextView localTimeTxt;

    /**
     * Locale.US keeps day and month names and the AM/PM marker in English whatever the device
     * language is.
     */
    private SimpleDateFormat sdfTimeImperial = new SimpleDateFormat("hh:mm:ss a z", Locale.US);
    private SimpleDateFormat sdfTimeGMTImperial = new SimpleDateFormat("hh:mm:ss a", Locale.US);
    private SimpleDateFormat sdfTimeMetric = new SimpleDateFormat("HH:mm:ss z", Locale.US);
    private SimpleDateFormat sdfTimeGMTMetric = new SimpleDateFormat("HH:mm:ss", Locale.US);

    private SimpleDateFormat sdfDate = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US);

    public DateController(View view) {
        dateTxt = view.findViewById(R.id.dateTxt);
        gmtTimeTxt = view.findViewById(R.id.gmtTimeTxt);
        localTimeTxt = view.findViewById(R.id.localTimeTxt);

        // Without these two calls the GMT views would show the same default zone as the local
        // view.
        sdfTimeGMTMetric.setTimeZone(TimeZone.getTimeZone("GMT"));
        sdfTimeGMTImperial.setTimeZone(TimeZone.getTimeZone("GMT"));

        updateTime();
    }

    private void updateTime() {
        // Each tick re-posts itself through the view, so updates repeat every second while it is
        // attached and stop once it is gone. The first text appears after one second.
        dateTxt.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each string takes its own Calendar.getInstance() reading, so across a second
                // boundary the three views can differ by one second.
                dateTxt.setText(sdfDate.format(Calendar.getInstance().getTime()).toUpperCase());
                CharSequence localTimeStr = AppManager.getInstance().isMetric ?
                        timeString(sdfTimeMetric.format(Calendar.getInstance().getTime())) :
                        timeString(sdfTimeImperial.format(Calendar.getInstance().getTime()));
                localTimeTxt.setText(localTimeStr);
                // Metric GMT text is only "HH:mm:ss" with nothing after it to shrink, so it is set
                // as plain text without timeString.
                CharSequence gmtTimeStr = AppManager.getInstance().isMetric ?
                        sdfTimeGMTMetric.format(Calendar.getInstance().getTime()) :
                        timeString(sdfTimeGMTImperial.format(Calendar.getInstance().getTime()));
                gmtTimeTxt.setText(gmtTimeStr);
                updateTime();
            }
        }, 1000);
    }

    // Shrinks everything after "HH:mm:ss" (AM/PM marker and zone)
    private SpannableString timeString(String time) {
        SpannableString spannableString = new SpannableString(time);
        // Index 8 is the length of the "hh:mm:ss" prefix; for "03:04:05 PM" the 70% span covers "
        // PM".
        spannableString.setSpan(new RelativeSizeSpan(0.7f), 8, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

}

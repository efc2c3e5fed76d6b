/*
 * Keeps running movement statistics from successive location fixes and writes them to four text
 * views: current altitude, current speed, minimum and maximum altitude, and average and maximum
 * speed. Each update call adds the straight-line distance from the previous fix to a running
 * total, refreshes the maxima and minima, and redraws the values in metric or imperial units
 * according to the shared flag. reset() zeroes the totals, restarts the clock and blanks the
 * views. All state lives in this object's fields, so fixes must be passed in arrival order.
 */
package com.bralano.compassdigital.controllers;

import android.content.Context;
import android.location.Location;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.bralano.compassdigital.R;
import com.bralano.compassdigital.utils.AppManager;
import com.bralano.compassdigital.utils.CustomTypefaceSpan;
import com.bralano.compassdigital.utils.Typefaces;
import com.bralano.compassdigital.utils.UnitConverter;

import java.util.Calendar;
import java.util.Locale;

public class InfoController {
    private Context ctx;
    private TextView txtAlt;
    private TextView txtSpeed;
    private TextView txtMinMaxAlt;
    private TextView txtAvgMaxSpeed;

    /**
     * Start of the averaging period; the elapsed time since it is the denominator for the average
     * speed.
     */
    private long startTime = Calendar.getInstance().getTimeInMillis();
    private float distance;
    private double maxSpeed;
    /**
     * Zero doubles as "no altitude seen yet", which update relies on when seeding the minimum.
     */
    private double minAltitude;
    private double maxAltitude;
    /**
     * Previous fix; while null, the next fix only seeds the distance chain and the average stays
     * 0.
     */
    private Location lastLocation;

    public InfoController(View view) {
        ctx = view.getContext();
        txtAlt = view.findViewById(R.id.txtAlt);
        txtSpeed = view.findViewById(R.id.txtSpeed);
        txtMinMaxAlt = view.findViewById(R.id.txtMinMaxAlt);
        txtAvgMaxSpeed = view.findViewById(R.id.txtAvgMaxSpeed);
    }

    public void reset() {
        distance = 0;
        startTime = Calendar.getInstance().getTimeInMillis();
        maxSpeed = 0;
        minAltitude = 0;
        maxAltitude = 0;
        lastLocation = null;

        txtAlt.setText("");
        txtSpeed.setText("");
        txtMinMaxAlt.setText("");
        txtAvgMaxSpeed.setText("");
    }

    public void update(Location location) {
        if (location != null) {
            double currentSpeed = location.getSpeed();
            double currentAltitude = location.getAltitude();

            double avgSpeed = 0;
            if (lastLocation != null) {
                // distanceTo gives meters, so distance is the sum of straight-line segments
                // between fixes, not the true path length.
                distance = distance + location.distanceTo(lastLocation);
                // Meters times 1000 over elapsed milliseconds gives meters per second, e.g. 500 m
                // after 100000 ms gives 500*1000/100000 = 5 m/s.
                avgSpeed = distance * 1000 / (Calendar.getInstance().getTimeInMillis() - startTime);
                // The cap uses the maximum from earlier fixes, since this fix's speed is only
                // folded into maxSpeed below.
                if (avgSpeed > maxSpeed)
                    avgSpeed = maxSpeed;
            }
            lastLocation = location;

            // getSpeed() reports 0 when the fix has no speed, which never raises the maximum.
            if (currentSpeed > maxSpeed)
                maxSpeed = currentSpeed;
            // An altitude of exactly 0 is what getAltitude() returns when the fix has none, so it
            // is skipped here and in the display below.
            if (currentAltitude != 0) {
                // Because the minimum starts at 0, a positive altitude can only raise the maximum
                // at first; a reading that lowers the minimum is not also checked against the
                // maximum.
                if (currentAltitude < minAltitude) minAltitude = currentAltitude;
                else if (currentAltitude > maxAltitude) maxAltitude = currentAltitude;
            }
            // Seeds the minimum from the first maximum, e.g. a first fix at 120 m sets max to 120
            // above and then min to 120 here; a later 100 m fix lowers min to 100.
            if (minAltitude == 0) minAltitude = maxAltitude;
            if (AppManager.getInstance().isMetric) {
                // The (int) cast truncates toward zero, so 123.9 m shows as 123.
                txtMinMaxAlt.setText(getTwoLinesSpannable(String.valueOf((int) minAltitude), "M", String.valueOf((int) maxAltitude), "M"));
                txtAvgMaxSpeed.setText(getTwoLinesSpannable(String.format(Locale.US, "%.1f", UnitConverter.mpsToKmh(avgSpeed)), "KM/H", String.format(Locale.US, "%.1f", UnitConverter.mpsToKmh(maxSpeed)), "KM/H"));

                // On a zero reading the altitude view keeps its previous text instead of showing
                // 0.
                if (currentAltitude != 0)
                    txtAlt.setText(getSpannableString(String.valueOf((int) currentAltitude), "M"));
                txtSpeed.setText(getSpannableString(String.format(Locale.US, "%.1f", UnitConverter.mpsToKmh(currentSpeed)), "KM/H"));
            } else {
                // Meters are converted to feet before truncation, so the imperial value is not a
                // truncated metric value converted.
                txtMinMaxAlt.setText(getTwoLinesSpannable(String.valueOf((int) UnitConverter.meterToFeet(minAltitude)), "FT", String.valueOf((int) UnitConverter.meterToFeet(maxAltitude)), "FT"));
                txtAvgMaxSpeed.setText(getTwoLinesSpannable(String.format(Locale.US, "%.1f", UnitConverter.mpsToMph(avgSpeed)), "MPH", String.format(Locale.US, "%.1f", UnitConverter.mpsToMph(maxSpeed)), "MPH"));

                if (currentAltitude != 0)
                    txtAlt.setText(getSpannableString(String.valueOf((int) UnitConverter.meterToFeet(currentAltitude)), "FT"));
                txtSpeed.setText(getSpannableString(String.format(Locale.US, "%.1f", UnitConverter.mpsToMph(currentSpeed)), "MPH"));
            }

        }
    }

    /**
     * Builds "value unit" with the value in bold and the space plus unit at 70% size in grey; for
     * "12.5 KM/H" the bold span is 0..4 and the unit span 4..9.
     */
    private SpannableString getSpannableString(String value, String unit) {
        SpannableString spannableString = new SpannableString(value + " " + unit);
        spannableString.setSpan(new CustomTypefaceSpan("", Typefaces.get(ctx, ctx.getString(R.string.font_arial_bold))), 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(0.7f), value.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF9A9A9A), value.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private SpannableString getTwoLinesSpannable(String value1, String unit1, String value2, String unit2) {
        SpannableString spannableString = new SpannableString(value1 + " " + unit1 + "\n" + value2 + " " + unit2);

        // Each +1 skips one separator (the space or the newline); for "120 M\n135 M" this gives
        // unit1Start 4, value2Start 6, unit2Start 10, so the unit spans here start after the
        // space, unlike in getSpannableString.
        int unit1Start = 1 + value1.length();
        int value2Start = 1 + unit1Start + unit1.length();
        int unit2Start = 1 + value2Start + value2.length();

        spannableString.setSpan(new CustomTypefaceSpan("", Typefaces.get(ctx, ctx.getString(R.string.font_arial_bold))), 0, value1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(0.8f), unit1Start, unit1.length() + unit1Start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF9A9A9A), unit1Start, unit1.length() + unit1Start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new CustomTypefaceSpan("", Typefaces.get(ctx, ctx.getString(R.string.font_arial_bold))), value2Start, value2.length() + value2Start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(0.8f), unit2Start, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF9A9A9A), unit2Start, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }
}

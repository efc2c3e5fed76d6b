/*
 * Writes info-level messages to the Android log under the tag "Info".
 */
package com.bralano.compassdigital.danyl;

import android.util.Log;

public class InfoLogger {
    private static final String TAG = "Info";

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }
}

/*
 * Loads fonts from the assets' fonts/ folder and caches each Typeface by its path, so repeated
 * calls for one path share one instance.
 */
package com.bralano.compassdigital.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;

/**
 * Used for custom Fonts
 */
public class Typefaces {

    private static final String TAG = "Info";

    private static final HashMap<String, Typeface> cache = new HashMap<>();


    public static Typeface get(Context c, String assetPath) {
        if (assetPath == null || assetPath.length() == 0) {
            return null;
        }
        // Check and insert share one lock, so a new path is loaded only once. A failed load caches
        // nothing, returns null and is retried on the next call.
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    AssetManager assets = c.getAssets();
                    cache.put(assetPath, Typeface.createFromAsset(assets, "fonts/" + assetPath));
                } catch (Exception e) {
                    Log.e(TAG, "Could not get typeface '" + assetPath + "' because " + e.getMessage());
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}

/*
 * Logs its creation, sets up its window and theme through ActivityUtils, then asks AdLoader for an
 * interstitial if allowed; it sets no content of its own.
 */
package com.bralano.compassdigital;

import android.app.Activity;
import android.os.Bundle;

import com.bralano.compassdigital.danyl.ActivityUtils;
import com.bralano.compassdigital.danyl.AdLoader;
import com.bralano.compassdigital.danyl.InfoLogger;

public class IndecisionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InfoLogger.logInfo("@@ onCreate IndecisionActivity ");
        ActivityUtils.setupWindow(this);
        ActivityUtils.applyTheme(this);
        AdLoader.loadInterstitialIfAllowed(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Zero animation resources suppress the transition when this activity closes.
        this.overridePendingTransition(0, 0);
    }
}

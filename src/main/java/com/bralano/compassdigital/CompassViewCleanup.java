/*
 * Holds one view and, when onDestroy is called, passes it to CompassFragment.hideIfAdsRemoved;
 * nothing else happens.
 */
package com.bralano.compassdigital;

import android.view.View;

public final class CompassViewCleanup {
    private final View view;

    public CompassViewCleanup(View view) {
        this.view = view;
    }

    public final void onDestroy() {
        CompassFragment.hideIfAdsRemoved(this.view);
    }
}

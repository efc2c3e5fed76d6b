/*
 * Passes clicks, with the clicked view, to CompassFragment.onFlashClick; being package-private, it
 * can only be created within this package.
 */
package com.bralano.compassdigital;

import android.view.View;

class FlashClickListener implements View.OnClickListener {
    private final CompassFragment fragment;

    public FlashClickListener(CompassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.onFlashClick(v);
    }
}

package com.bralano.compassdigital;

import android.view.View;

/**
 * Every view using this listener lands in onStepClick, which must tell them apart by view.
 */
public final class CameraClickListener implements View.OnClickListener {
    private final CameraActivity activity;

    public CameraClickListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onStepClick(v);
    }
}

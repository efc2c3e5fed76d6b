/*
 * Routes each long press to CameraActivity.onStepLongClick; its boolean result tells Android
 * whether the long press was consumed.
 */
package com.bralano.compassdigital;

import android.view.View;

public final class CameraLongClickListener implements View.OnLongClickListener {
    private final CameraActivity activity;

    public CameraLongClickListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        return this.activity.onStepLongClick(v);
    }
}

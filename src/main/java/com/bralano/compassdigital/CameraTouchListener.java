/*
 * Sends every touch event on the views it is set on to CameraActivity.onStepTouch, whose boolean
 * result tells Android whether the event was consumed.
 */
package com.bralano.compassdigital;

import android.view.MotionEvent;
import android.view.View;

public final class CameraTouchListener implements View.OnTouchListener {
    private final CameraActivity activity;

    public CameraTouchListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return this.activity.onStepTouch(v, event);
    }
}

/*
 * Wraps CameraActivity.requestTextFocus for one EditText as a Runnable, so the call can be queued
 * instead of made at once.
 */
package com.bralano.compassdigital;

import android.widget.EditText;

public final class TextFocusRunnable implements Runnable {
    private final EditText text;

    public TextFocusRunnable(EditText text) {
        this.text = text;
    }

    @Override
    public final void run() {
        CameraActivity.requestTextFocus(this.text);
    }
}

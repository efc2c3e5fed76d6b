/*
 * Forwards a click to MainActivity.onGotItClick with the dialog captured at construction, so the
 * activity receives both the dialog and the clicked view in one call.
 */
package com.bralano.compassdigital;

import android.app.Dialog;
import android.view.View;

public final class GotItClickListener implements View.OnClickListener {
    private final MainActivity activity;
    private final Dialog dialog;

    public GotItClickListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onGotItClick(this.dialog, v);
    }
}

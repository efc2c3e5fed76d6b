/*
 * Cancels the dialog given at construction whenever a view using this listener is clicked; the
 * clicked view is ignored.
 */
package com.bralano.compassdigital;

import android.app.Dialog;
import android.view.View;

public final class DialogCancelClickListener implements View.OnClickListener {
    private final Dialog dialog;

    public DialogCancelClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.cancel();
    }
}

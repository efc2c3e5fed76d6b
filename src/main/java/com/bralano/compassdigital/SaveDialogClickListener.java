/*
 * Binds a name, a path and a URI to a dialog button handler; on each press
 * CameraActivity.onSaveDialogClick receives them plus the dialog and the which value, which for
 * standard buttons is a DialogInterface.BUTTON_* constant.
 */
package com.bralano.compassdigital;

import android.content.DialogInterface;
import android.net.Uri;

public final class SaveDialogClickListener implements DialogInterface.OnClickListener {
    private final CameraActivity activity;
    private final String name;
    private final String path;
    private final Uri uri;

    public SaveDialogClickListener(CameraActivity activity, String name, String path, Uri uri) {
        this.activity = activity;
        this.name = name;
        this.path = path;
        this.uri = uri;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.onSaveDialogClick(this.name, this.path, this.uri, dialog, which);
    }
}

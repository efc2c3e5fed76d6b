/*
 * Captures an EditText, a name, a path and a URI when the dialog is built, then on a button press
 * hands them to CameraActivity.onNameDialogClick with the dialog and its which value, a
 * DialogInterface.BUTTON_* constant for the standard buttons.
 */
package com.bralano.compassdigital;

import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;

public final class NameDialogClickListener implements DialogInterface.OnClickListener {
    private final CameraActivity activity;
    private final EditText text;
    private final String name;
    private final String path;
    private final Uri uri;

    public NameDialogClickListener(CameraActivity activity, EditText text, String name, String path, Uri uri) {
        this.activity = activity;
        this.text = text;
        this.name = name;
        this.path = path;
        this.uri = uri;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.onNameDialogClick(
                this.text, this.name, this.path, this.uri, dialog, which);
    }
}

/*
 * Adapts GPUImageView's picture-saved callback to CameraActivity, passing the name and path fixed
 * at construction to onPictureFinished along with the URI the library reports for the saved
 * picture.
 */
package com.bralano.compassdigital;

import android.net.Uri;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public final class PictureSavedListener implements GPUImageView.OnPictureSavedListener {
    private final CameraActivity activity;
    private final String name;
    private final String path;

    public PictureSavedListener(CameraActivity activity, String name, String path) {
        this.activity = activity;
        this.name = name;
        this.path = path;
    }

    @Override
    public void onPictureSaved(Uri uri) {
        this.activity.onPictureFinished(this.name, this.path, uri);
    }
}

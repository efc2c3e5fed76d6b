/*
 * Each query goes straight to the static Camera calls; the instance keeps no state, and its
 * constructor ignores the context. hasCamera looks for a camera facing a given way by scanning ids
 * from 0 up to the count and copying each camera's facing and orientation into a CameraInfo2.
 */
package com.bralano.compassdigital.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Opens and describes the device cameras (android.hardware.Camera).
 */
@SuppressWarnings("deprecation")
public class CameraHelper {

    public CameraHelper(Context context) {
    }

    /**
     * A mutable holder that getCameraInfo fills, so one instance can be reused across ids.
     */
    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int id) {
        return Camera.open(id);
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private boolean hasCamera(int facing) {
        CameraInfo2 info = new CameraInfo2();
        // Returns at the first match, and returns false when the device reports no cameras.
        for (int id = 0; id < getNumberOfCameras(); id++) {
            getCameraInfo(id, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    /**
     * How far the camera's picture must be turned clockwise to stand upright on the screen at its
     * current rotation; the front camera's picture is mirrored, so it turns the other way.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int degrees;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front camera at orientation 270 on an unrotated display gives (360 − 270)
            // % 360 = 90. At rotation 90 it gives (270 + 90) % 360 = 0, then 360 % 360 = 0, which
            // the outer modulo produces.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Example: a back camera at orientation 90 with the display at 270 gives (90 − 270 + 360)
        // % 360 = 180. Adding 360 keeps the result from going negative.
        return (info.orientation - degrees + 360) % 360;
    }
}

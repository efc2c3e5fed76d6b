// Stand-in for GPUImage's GPUImage: holds the camera whose preview the view shows. There is no
// OpenGL renderer here, so the preview is a plain placeholder drawn by GPUImageView.
package jp.co.cyberagent.android.gpuimage;

import android.hardware.Camera;

@SuppressWarnings("deprecation")
public class GPUImage {
    private final GPUImageView view;
    private Camera camera;

    GPUImage(GPUImageView view) {
        this.view = view;
    }

    /**
     * Starts the camera's preview and shows it. The placeholder is neither turned nor mirrored,
     * so the rotation and the flips are not used.
     */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        this.camera = camera;
        camera.startPreview();
        view.invalidate();
    }

    boolean hasCamera() {
        return camera != null;
    }

    void releaseCamera() {
        camera = null;
        view.invalidate();
    }
}

// Stand-in for GPUImage's GPUImageTransformFilter: keeps a 4x4 transform matrix (column-major, as
// android.opengl.Matrix writes it); the preview uses its x scale.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageTransformFilter extends GPUImageFilter {
    private float[] transform3D = new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    public void setTransform3D(float[] transform3D) {
        this.transform3D = transform3D.clone();
        changed();
    }

    @Override
    float scale() {
        return transform3D[0];
    }
}

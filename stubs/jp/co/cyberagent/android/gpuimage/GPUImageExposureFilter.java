// Stand-in for GPUImage's GPUImageExposureFilter: exposure in stops, each stop doubles the light.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {
    private float exposure;

    public GPUImageExposureFilter(float exposure) {
        this.exposure = exposure;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
        changed();
    }

    @Override
    int apply(int channel) {
        return Math.min(255, Math.round(channel * (float) Math.pow(2, exposure)));
    }
}

// Stand-in for GPUImage's GPUImageFilterGroup: applies its filters one after the other.
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs each channel value through its filters in list order and multiplies their scales.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = new ArrayList<>(filters);
    }

    @Override
    void setOnChanged(Runnable onChanged) {
        super.setOnChanged(onChanged);
        for (GPUImageFilter filter : filters) {
            filter.setOnChanged(onChanged);
        }
    }

    @Override
    int apply(int channel) {
        for (GPUImageFilter filter : filters) {
            channel = filter.apply(channel);
        }
        return channel;
    }

    @Override
    float scale() {
        float scale = 1f;
        for (GPUImageFilter filter : filters) {
            scale *= filter.scale();
        }
        return scale;
    }
}

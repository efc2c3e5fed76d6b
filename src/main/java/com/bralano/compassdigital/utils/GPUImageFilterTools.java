package com.bralano.compassdigital.utils;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Sets a filter's strength from a 0 to 100 control.
 */
public class GPUImageFilterTools {

    /**
     * For an exposure filter, 0 gives the 0.0 the filter is made with and each step adds 0.03, up
     * to 3.0 stops (8 times the light) at 100. Other filters have nothing to adjust.
     */
    public static class FilterAdjuster {
        private static final float MAX_EXPOSURE = 3f;
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        public void adjust(int percentage) {
            if (filter instanceof GPUImageExposureFilter) {
                ((GPUImageExposureFilter) filter).setExposure(percentage * MAX_EXPOSURE / 100f);
            }
        }
    }
}

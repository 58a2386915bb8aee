package com.elmevan.videocollage.util;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Helpers around GPUImage filters.
 */
public class GPUImageFilterTools {

    /**
     * Adjusts a filter's strength. The camera's filters, tone curves and the plain filter, have no
     * strength to adjust, so the adjuster only records which filter it belongs to.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }
    }
}

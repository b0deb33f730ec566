// Stand-in for a renamed fork of GPUImage (jp.co.cyberagent.android.filter, not served by any
// registry): hands on to the served GPUImageSaturationFilter.
package jp.co.cyberagent.android.filter;

public class GPUImageSaturationFilter extends GPUImageFilter {

    public GPUImageSaturationFilter(float saturation) {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter(saturation));
    }
}

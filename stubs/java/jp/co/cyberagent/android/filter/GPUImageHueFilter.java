// Stand-in for a renamed fork of GPUImage (jp.co.cyberagent.android.filter, not served by any
// registry): hands on to the served GPUImageHueFilter.
package jp.co.cyberagent.android.filter;

public class GPUImageHueFilter extends GPUImageFilter {

    public GPUImageHueFilter(float hue) {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter(hue));
    }
}

// Stand-in for a renamed fork of GPUImage (jp.co.cyberagent.android.filter, not served by any
// registry): hands on to the served GPUImageBrightnessFilter.
package jp.co.cyberagent.android.filter;

public class GPUImageBrightnessFilter extends GPUImageFilter {

    public GPUImageBrightnessFilter(float brightness) {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter(brightness));
    }
}

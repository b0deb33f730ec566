// Stand-in for a renamed fork of GPUImage (jp.co.cyberagent.android.filter, not served by any
// registry): hands on to the served GPUImageContrastFilter.
package jp.co.cyberagent.android.filter;

public class GPUImageContrastFilter extends GPUImageFilter {

    public GPUImageContrastFilter(float contrast) {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter(contrast));
    }
}

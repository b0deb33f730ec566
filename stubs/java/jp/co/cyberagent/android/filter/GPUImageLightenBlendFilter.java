// Stand-in for a renamed fork of GPUImage (jp.co.cyberagent.android.filter, not served by any
// registry): hands on to the served GPUImageLightenBlendFilter.
package jp.co.cyberagent.android.filter;

public class GPUImageLightenBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageLightenBlendFilter() {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageLightenBlendFilter());
    }
}

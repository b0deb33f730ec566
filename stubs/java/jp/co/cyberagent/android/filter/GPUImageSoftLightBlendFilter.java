// Stand-in for a renamed fork of GPUImage (jp.co.cyberagent.android.filter, not served by any
// registry): hands on to the served GPUImageSoftLightBlendFilter.
package jp.co.cyberagent.android.filter;

public class GPUImageSoftLightBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageSoftLightBlendFilter() {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter());
    }
}

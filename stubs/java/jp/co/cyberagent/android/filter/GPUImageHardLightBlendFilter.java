// Stand-in for a renamed fork of GPUImage (jp.co.cyberagent.android.filter, not served by any
// registry): hands on to the served GPUImageHardLightBlendFilter.
package jp.co.cyberagent.android.filter;

public class GPUImageHardLightBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageHardLightBlendFilter() {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageHardLightBlendFilter());
    }
}

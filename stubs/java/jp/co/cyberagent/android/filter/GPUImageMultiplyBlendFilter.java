// Stand-in for a renamed fork of GPUImage (jp.co.cyberagent.android.filter, not served by any
// registry): hands on to the served GPUImageMultiplyBlendFilter.
package jp.co.cyberagent.android.filter;

public class GPUImageMultiplyBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageMultiplyBlendFilter() {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter());
    }
}

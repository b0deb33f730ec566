// Stand-in for a renamed fork of GPUImage (jp.co.cyberagent.android.filter, not served by any
// registry): hands on to the served GPUImageNormalBlendFilter.
package jp.co.cyberagent.android.filter;

public class GPUImageNormalBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageNormalBlendFilter() {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter());
    }
}

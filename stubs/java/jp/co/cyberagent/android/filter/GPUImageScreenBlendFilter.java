// Stand-in for a renamed fork of GPUImage (jp.co.cyberagent.android.filter, not served by any
// registry): hands on to the served GPUImageScreenBlendFilter.
package jp.co.cyberagent.android.filter;

public class GPUImageScreenBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageScreenBlendFilter() {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter());
    }
}

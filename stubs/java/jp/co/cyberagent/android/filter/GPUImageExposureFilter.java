// Stand-in for a renamed fork of GPUImage (jp.co.cyberagent.android.filter, not served by any
// registry): hands on to the served GPUImageExposureFilter.
package jp.co.cyberagent.android.filter;

public class GPUImageExposureFilter extends GPUImageFilter {

    public GPUImageExposureFilter(float exposure) {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter(exposure));
    }
}

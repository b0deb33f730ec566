// Stand-in for a renamed fork of GPUImage (jp.co.cyberagent.android.filter, not served by any
// registry): a filter mixing the image with a second bitmap, handed on to a served GPUImage
// two-input filter.
package jp.co.cyberagent.android.filter;

import android.graphics.Bitmap;

public class GPUImageTwoInputFilter extends GPUImageFilter {

    protected GPUImageTwoInputFilter(jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter delegate) {
        super(delegate);
    }

    public void setBitmap(Bitmap bitmap) {
        ((jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter) getDelegate()).setBitmap(bitmap);
    }
}

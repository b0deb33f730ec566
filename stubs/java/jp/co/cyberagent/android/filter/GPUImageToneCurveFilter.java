// Stand-in for a renamed fork of GPUImage (jp.co.cyberagent.android.filter, not served by any
// registry): hands on to the served GPUImageToneCurveFilter.
package jp.co.cyberagent.android.filter;

import android.graphics.PointF;

public class GPUImageToneCurveFilter extends GPUImageFilter {

    public GPUImageToneCurveFilter() {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter());
    }

    private jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter curve() {
        return (jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter) getDelegate();
    }

    public void setRgbCompositeControlPoints(PointF[] points) {
        curve().setRgbCompositeControlPoints(points);
    }

    public void setRedControlPoints(PointF[] points) {
        curve().setRedControlPoints(points);
    }

    public void setGreenControlPoints(PointF[] points) {
        curve().setGreenControlPoints(points);
    }

    public void setBlueControlPoints(PointF[] points) {
        curve().setBlueControlPoints(points);
    }
}

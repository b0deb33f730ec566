/*
 * Assembles a chain of GPUImage filters for photo editing: each add method builds one filter from
 * its arguments, appends it to a single shared GPUImageFilterGroup and returns the builder so
 * calls can be chained. Filters run in the order they were added, so adjusting contrast before a
 * blend gives a different result from the reverse order. Blend methods render a colour or a
 * drawable into an offscreen bitmap that serves as the second input, and tone curves rescale 0–255
 * control points. build hands back the accumulated group.
 */
package callara.client.android.petstar.ui.media.photo.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.filter.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.filter.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.filter.GPUImageTwoInputFilter;

public class GpuImageFilterBuilder {

    /**
     * The one group that every add method appends to. It is created with the builder and never
     * replaced, so each builder yields exactly one group.
     */
    GPUImageFilterGroup mFilterGroup = new GPUImageFilterGroup();

    /**
     * Package-private, so only code in this package can start a chain.
     */
    GpuImageFilterBuilder() {
    }

    //对比度
    public GpuImageFilterBuilder addContrast(float newContrast) {
        mFilterGroup.addFilter(new GPUImageContrastFilter(newContrast));
        return this;
    }

    //亮度
    public GpuImageFilterBuilder addBrightness(float newBrightness) {
        mFilterGroup.addFilter(new GPUImageBrightnessFilter(newBrightness));
        return this;
    }

    //饱和度
    public GpuImageFilterBuilder addSaturation(float newSaturation) {
        mFilterGroup.addFilter(new GPUImageSaturationFilter(newSaturation));
        return this;
    }

    public GpuImageFilterBuilder addExposureFilter(float value) {
        mFilterGroup.addFilter(new GPUImageExposureFilter(value));
        return this;
    }

    public GpuImageFilterBuilder addHueFilter(int value) {
        mFilterGroup.addFilter(new GPUImageHueFilter(value));
        return this;
    }

    /**
     * 插入BlendFilter
     *
     * @param blendType 混合方式
     * @param color     混合颜色
     */
    public GpuImageFilterBuilder addBlendWithColor(BlendType blendType, int color) {
        // Each call allocates a new 1440×960 ARGB_8888 bitmap of 1440 × 960 × 4 = 5,529,600 bytes,
        // filled entirely with the given ARGB colour, which becomes the blend filter's second
        // input.
        Bitmap bitmap = Bitmap.createBitmap(1440, 960, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        GPUImageTwoInputFilter filter;
        // The blend type picks the two-input filter, with Light mapping to the lighten blend. A
        // null blendType throws NullPointerException at the switch rather than reaching default.
        switch (blendType) {
            case Light:
                filter = new GPUImageLightenBlendFilter();
                break;
            case SoftLight:
                filter = new GPUImageSoftLightBlendFilter();
                break;
            case HardLight:
                filter = new GPUImageHardLightBlendFilter();
                break;
            case Multiply:
                filter = new GPUImageMultiplyBlendFilter();
                break;
            case Screen:
                filter = new GPUImageScreenBlendFilter();
                break;
            case normal:
                filter = new GPUImageNormalBlendFilter();
                break;
            default:
                filter = new GPUImageNormalBlendFilter();
                break;
        }
        // Attaches the solid-colour bitmap as the second texture that the chosen blend mixes with
        // the image.
        filter.setBitmap(bitmap);
        mFilterGroup.addFilter(filter);
        return this;
    }

    /**
     * 插入BlendFilter
     *
     * @param blendType   混合方式
     * @param drawable    混合Drawable
     * @param brightness  混合Drawable 透明度
     */
    public GpuImageFilterBuilder addBlendWithDrawable(BlendType blendType, Drawable drawable, int brightness) {
        // Same canvas size as the colour blend, but the drawable is drawn into it instead of a
        // flat fill.
        Bitmap bitmap = Bitmap.createBitmap(1440, 960, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Stretches the drawable to cover the whole 1440×960 bitmap whatever its intrinsic size.
        // This and setAlpha also change the caller's drawable object.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Drawable alpha runs from 0 (invisible) to 255 (opaque), so brightness acts as the
        // overlay's opacity before blending.
        drawable.setAlpha(brightness);
        drawable.draw(canvas);
        GPUImageTwoInputFilter filter;
        switch (blendType) {
            case Light:
                filter = new GPUImageLightenBlendFilter();
                break;
            case SoftLight:
                filter = new GPUImageSoftLightBlendFilter();
                break;
            case HardLight:
                filter = new GPUImageHardLightBlendFilter();
                break;
            case Multiply:
                filter = new GPUImageMultiplyBlendFilter();
                break;
            case Screen:
                filter = new GPUImageScreenBlendFilter();
                break;
            case normal:
                filter = new GPUImageNormalBlendFilter();
                break;
            default:
                filter = new GPUImageNormalBlendFilter();
                break;
        }
        filter.setBitmap(bitmap);
        mFilterGroup.addFilter(filter);
        return this;
    }

    /**
     * 曲线处理
     *
     * @param rgbPoints   像素亮度控制点
     * @param bluePoints  蓝色像素控制点
     * @param greenPoints 绿色像素控制点
     * @param redPoints   红色像素控制点
     */
    public GpuImageFilterBuilder addToneCurveFilter(Point[] rgbPoints,
                                                    Point[] redPoints,
                                                    Point[] greenPoints,
                                                    Point[] bluePoints) {
        // Each channel array is optional: a null one is skipped and that curve keeps the filter's
        // own default.
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        if (rgbPoints != null) {
            PointF[] points = transformPoint(rgbPoints);
            filter.setRgbCompositeControlPoints(points);
        }

        if (redPoints != null) {
            PointF[] points = transformPoint(redPoints);
            filter.setRedControlPoints(points);
        }

        if (greenPoints != null) {
            PointF[] points = transformPoint(greenPoints);
            filter.setGreenControlPoints(points);
        }

        if (bluePoints != null) {
            PointF[] points = transformPoint(bluePoints);
            filter.setBlueControlPoints(points);
        }

        mFilterGroup.addFilter(filter);
        return this;
    }

    /**
     * Returns the live group, not a copy, so add calls made after build still change the returned
     * group.
     */
    public GPUImageFilterGroup build() {
        return mFilterGroup;
    }

    public enum BlendType {
        Light,
        HardLight,
        SoftLight,
        Screen,
        Multiply,
        normal
    }

    /**
     * Converts 0–255 pixel coordinates into the 0–1 range the tone curve uses, keeping their
     * order; for example (128, 64) becomes (0.502, 0.251). An empty array yields an empty result,
     * and a null element throws.
     */
    private PointF[] transformPoint(Point[] points) {
        List<PointF> pointFTemps = new ArrayList<PointF>();
        for (Point point : points) {
            PointF pointFTemp = new PointF(point.x / 255.0f, point.y / 255.0f);
            pointFTemps.add(pointFTemp);
        }
        return pointFTemps.toArray(new PointF[0]);
    }
}

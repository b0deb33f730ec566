/*
 * Defines eighteen named photo color presets and builds each one as a GPUImageFilterGroup through
 * a chained GpuImageFilterBuilder. FILTER_ARRAY holds the display names by position.
 * createDemoFilter1 to createDemoFilter18 each assemble one preset from blend, hue, brightness,
 * contrast, tone-curve and saturation stages, and getFilterById maps an id to the matching method.
 * FilterManager numbers the names from 1, so the name at index i pairs with id i+1. Every call
 * starts a fresh builder, and the stages reach the builder in the order the calls are written.
 */
package callara.client.android.petstar.ui.media.photo.filter;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;

import callara.client.android.petstar.R;

import jp.co.cyberagent.android.filter.GPUImageFilterGroup;

public class FilterUtils {

    /**
     * Position fixes the id: FilterManager gives the entry at index i the id i+1, so the first
     * name pairs with createDemoFilter1 and the eighteenth with createDemoFilter18. A nineteenth
     * name would get id 19 and icon path photo/filter_19.png. Without a matching case in
     * getFilterById, it would silently fall back to preset 1.
     */
    public static final String[] FILTER_ARRAY = new String[]{
            "功夫神犬",
            "神犬当家",
            "狗的生活",
            "狗的难题",
            "亿万神犬",
            "家有跳狗",
            "长毛狗",
            "护宝巴迪",
            "小狗波图",
            "小猫奇缘",
            "旺旺心语",
            "102真狗",
            "小犬当家",
            "狗狗心事",
            "豆柴小犬",
            "神犬侦探",
            "闪电狗",
            "酷狗大圣"
    };

    /**
     * Seven stages in call order: a Multiply blend with a fixed color, then hue, brightness and
     * contrast. Next comes a tone curve given all four point arrays, then a second curve given
     * only its first array with null in the other three slots, and saturation last.
     */
    public static GPUImageFilterGroup createDemoFilter1(Context context){
        return new GpuImageFilterBuilder().addBlendWithColor(GpuImageFilterBuilder.BlendType.Multiply,0x19ffbb72)
                .addHueFilter(353).addBrightness(0.06f).addContrast(1.08f).addToneCurveFilter(new Point[]{new Point(0, 0), new Point(78, 69), new Point(169, 177), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(71, 78), new Point(168, 171), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(74, 69), new Point(164, 167), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(79, 73), new Point(164, 163), new Point(255, 255)})
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(158, 174), new Point(255, 255)}, null, null, null)
                .addSaturation(0.7f).build();
    }

    /**
     * Four stages and no blend: hue, a brightness of -0.04, a four-array tone curve, and a curve
     * supplying only its first array, whose first point is (14, 0) rather than the origin.
     */
    public static GPUImageFilterGroup createDemoFilter2(Context context){
        return  new GpuImageFilterBuilder().addHueFilter(352).addBrightness(-0.04f).addToneCurveFilter(new Point[]{new Point(0, 0), new Point(98, 67), new Point(181, 178), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(81, 71), new Point(163, 159), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(89, 83), new Point(162, 154), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(85, 84), new Point(159, 164), new Point(255, 255)})
                .addToneCurveFilter(new Point[]{new Point(14, 0), new Point(53, 109), new Point(143, 209), new Point(255, 255)}, null, null, null).build();
    }

    /**
     * Six stages: a HardLight blend with a fixed color, hue, brightness, a contrast of 1.3, a
     * single four-array tone curve, and a saturation of 1.2.
     */
    public static GPUImageFilterGroup createDemoFilter3(Context context){
        return  new GpuImageFilterBuilder()
                .addBlendWithColor(GpuImageFilterBuilder.BlendType.HardLight,0x23007f9f)
                .addHueFilter(355)
                .addBrightness(0.027f)
                .addContrast(1.3f)
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(78, 81), new Point(171, 164), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(83, 85), new Point(155, 169), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(72, 79), new Point(163, 173), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(70, 75), new Point(159, 184), new Point(255, 255)})
                .addSaturation(1.2f)
                .build();
    }
    /**
     * The first preset that reads the context. Its closing Screen blend loads shape_e7200c through
     * ContextCompat.getDrawable and passes 122 with it, after brightness, contrast and two tone
     * curves.
     */
    public static GPUImageFilterGroup createDemoFilter4(Context context){
        return  new GpuImageFilterBuilder()
                .addBrightness(0.03f)
                .addContrast(1.068f)
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(95, 72), new Point(178, 184), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(79, 87), new Point(166, 172), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(79, 86), new Point(162, 176), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(80, 97), new Point(157, 201), new Point(255, 255)})
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(64, 89), new Point(161, 191), new Point(255, 255)}, null, null, null)
                .addBlendWithDrawable(GpuImageFilterBuilder.BlendType.Screen, ContextCompat.getDrawable(context,R.drawable.shape_e7200c),122)
                .build();
    }

    /**
     * A single tone curve opens the chain with its third slot null and its first array starting at
     * (44, 0). Saturation, hue and contrast follow, four stages in all.
     */
    public static GPUImageFilterGroup createDemoFilter5(Context context){
        return new GpuImageFilterBuilder()
                .addToneCurveFilter(new Point[]{new Point(44, 0), new Point(77, 79), new Point(167, 202), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(124, 117), new Point(242, 255)}, null, new Point[]{new Point(0, 0), new Point(45, 27), new Point(102, 112), new Point(255, 255)})
                .addSaturation(1.18f)
                .addHueFilter(354)
                .addContrast(1.08f)
                .build();

    }

    /**
     * Two tone curves come first, the second with its third slot null, then a saturation of 1.25
     * and a contrast of 1.08. That contrast value is shared by presets 1, 5, 9, 10, 13, 15, 17 and
     * 18.
     */
    public static GPUImageFilterGroup createDemoFilter6(Context context){
        return new GpuImageFilterBuilder()
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(184, 220), new Point(255, 255)}, null, null, null)
                .addToneCurveFilter(new Point[]{new Point(43, 0), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(15, 29), new Point(75, 82), new Point(255, 255)}, null, new Point[]{new Point(0, 35), new Point(160, 188), new Point(255, 255)})
                .addSaturation(1.25f)
                .addContrast(1.08f)
                .build();

    }

    /**
     * Hue, a saturation of 0.57, a curve filling only its first two point arrays, then a contrast
     * of 1.04.
     */
    public static GPUImageFilterGroup createDemoFilter7(Context context){
        return new GpuImageFilterBuilder()
                .addHueFilter(3)
                .addSaturation(0.57f)
                .addToneCurveFilter(new Point[]{new Point(44, 0), new Point(196, 214), new Point(255, 255)}, new Point[]{new Point(0, 12), new Point(91, 101), new Point(255, 247)}, null, null)
                .addContrast(1.04f)
                .build();
    }
    /**
     * Opens with a HardLight blend against the shape_ffeab1 drawable, passed 163. A brightness, a
     * contrast of 1.36 and a four-array curve come after the blend.
     */
    public static GPUImageFilterGroup createDemoFilter8(Context context){
        return new GpuImageFilterBuilder()
                .addBlendWithDrawable(GpuImageFilterBuilder.BlendType.HardLight, ContextCompat.getDrawable(context,R.drawable.shape_ffeab1),163)
                .addBrightness(0.01f)
                .addContrast(1.36f)
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(71, 83), new Point(167, 168), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(78, 95), new Point(155, 163), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(95, 78), new Point(173, 155), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(95, 83), new Point(175, 149), new Point(255, 255)})
                .build();

    }
    /**
     * Five stages split by two tone curves: a first-array-only curve, hue and saturation, then a
     * curve filling the first and fourth arrays, with contrast last.
     */
    public static GPUImageFilterGroup createDemoFilter9(Context context){
        return new GpuImageFilterBuilder()
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(172, 191), new Point(255, 255)}, null, null, null)
                .addHueFilter(354)
                .addSaturation(0.82f)
                .addToneCurveFilter(new Point[]{new Point(33, 0), new Point(169, 176), new Point(255, 246)}, null, null, new Point[]{new Point(0, 0), new Point(181, 173), new Point(255, 255)})
                .addContrast(1.08f)
                .build();

    }

    /**
     * The SoftLight blend with shape_ff4040, passed 255, sits between the two tone curves. The
     * second curve fills only its first and fourth arrays, then saturation and contrast close the
     * chain.
     */
    public static GPUImageFilterGroup createDemoFilter10(Context context){
        return new GpuImageFilterBuilder()
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(106, 155), new Point(255, 255)}, null, null, null)
                .addBlendWithDrawable(GpuImageFilterBuilder.BlendType.SoftLight,ContextCompat.getDrawable(context,R.drawable.shape_ff4040),255)
                .addToneCurveFilter(new Point[]{new Point(53, 0), new Point(255, 255)}, null, null, new Point[]{new Point(0, 25), new Point(255, 255)})
                .addSaturation(0.87f)
                .addContrast(1.08f)
                .build();

    }
    /**
     * Like preset 1, it leads with a Multiply blend against a fixed color and ends on the same
     * saturation of 0.7. In between come a contrast of 1.12, a four-array curve and a
     * first-array-only curve.
     */
    public static GPUImageFilterGroup createDemoFilter11(Context context){
        return new GpuImageFilterBuilder()
                .addBlendWithColor(GpuImageFilterBuilder.BlendType.Multiply,0x38ff3d29)
                .addContrast(1.12f)
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(85, 70), new Point(157, 182), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(80, 82), new Point(155, 159), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(79, 71), new Point(173, 170), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(96, 81), new Point(183, 180), new Point(255, 255)})
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(78, 116), new Point(150, 178), new Point(255, 255)}, null, null, null)
                .addSaturation(0.7f)
                .build();

    }
    /**
     * Blends the filter_snow drawable with SoftLight and 255 after the first curve and saturation,
     * so contrast is the only stage after the blend. No other preset uses filter_snow.
     */
    public static GPUImageFilterGroup createDemoFilter12(Context context){
        return new GpuImageFilterBuilder()
                .addToneCurveFilter(new Point[]{new Point(21, 0), new Point(165, 194), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(210, 216), new Point(255, 255)}, null, null)
                .addSaturation(0.95f)
                .addBlendWithDrawable(GpuImageFilterBuilder.BlendType.SoftLight,ContextCompat.getDrawable(context,R.drawable.filter_snow),255)
                .addContrast(1.04f)
                .build();

    }
    /**
     * The shortest chain, with three stages: a first-array-only curve, a curve filling the first,
     * second and fourth arrays, then contrast.
     */
    public static GPUImageFilterGroup createDemoFilter13(Context context){
        return new GpuImageFilterBuilder()
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(69, 94), new Point(255, 255)}, null, null, null)
                .addToneCurveFilter(new Point[]{new Point(36, 0), new Point(255, 255)}, new Point[]{new Point(0, 7), new Point(118, 132), new Point(197, 213), new Point(255, 255)}, null, new Point[]{new Point(0, 0), new Point(197, 213), new Point(191, 211), new Point(255, 255)})
                .addContrast(1.08f)
                .build();

    }
    /**
     * Like preset 4 it uses a Screen blend with a drawable, here shape_ff7cfa with 255, but places
     * it first. Hue, brightness, contrast, two curves and saturation follow.
     */
    public static GPUImageFilterGroup createDemoFilter14(Context context){
        return new GpuImageFilterBuilder()
                .addBlendWithDrawable(GpuImageFilterBuilder.BlendType.Screen,ContextCompat.getDrawable(context,R.drawable.shape_ff7cfa),255)
                .addHueFilter(5)
                .addBrightness(-0.07f)
                .addContrast(1.196f)
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(74, 71), new Point(168, 170), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(85, 79), new Point(160, 165), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(93, 74), new Point(176, 164), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(84, 86), new Point(157, 177), new Point(255, 255)})
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(83, 138), new Point(255, 255)}, null, null, null)
                .addSaturation(0.8f)
                .build();

    }

    /**
     * Two tone curves lead, the second filling all four arrays, then hue, saturation and contrast,
     * with no blend stage.
     */
    public static GPUImageFilterGroup createDemoFilter15(Context context){
        return new GpuImageFilterBuilder()
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(54, 56), new Point(113, 151), new Point(255, 242)}, null, null, null)
                .addToneCurveFilter(new Point[]{new Point(29, 0), new Point(255, 255)}, new Point[]{new Point(0, 0), new Point(77, 62), new Point(212, 217), new Point(250, 255)}, new Point[]{new Point(0, 0), new Point(59, 60), new Point(134, 123), new Point(255, 244)}, new Point[]{new Point(0, 27), new Point(255, 255)})
                .addHueFilter(14)
                .addSaturation(0.88f)
                .addContrast(1.08f)
                .build();

    }

    /**
     * This SoftLight blend takes a fixed color rather than a drawable and sits between a
     * first-array-only curve and saturation. The later curve leaves its second slot null.
     */
    public static GPUImageFilterGroup createDemoFilter16(Context context){
        return new GpuImageFilterBuilder()
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(142, 202), new Point(255, 255)}, null, null, null)
                .addBlendWithColor(GpuImageFilterBuilder.BlendType.SoftLight,0xb2044e00)
                .addSaturation(0.75f)
                .addBrightness(0.01f)
                .addToneCurveFilter(new Point[]{new Point(40, 0), new Point(255, 255)}, null, new Point[]{new Point(0, 0), new Point(255, 248)}, new Point[]{new Point(0, 0), new Point(255, 248)})
                .addContrast(1.04f)
                .build();

    }
    /**
     * Three tone curves in a row, the last filling its first and third arrays, then hue and two
     * contrast stages: six stages in all.
     */
    public static GPUImageFilterGroup createDemoFilter17(Context context){
        return new GpuImageFilterBuilder()
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(42, 76), new Point(160, 205), new Point(255, 255)}, null, null, null)
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(23, 20), new Point(255, 255)}, null, null, null)
                .addToneCurveFilter(new Point[]{new Point(48, 0), new Point(255, 255)}, null, new Point[]{new Point(2, 7), new Point(17, 32), new Point(66, 82), new Point(255, 255)}, null)
                .addHueFilter(352)
                .addContrast(1.04f)
                .addContrast(1.08f)
                .build();


    }

    /**
     * Three curves and saturation come first, then a SoftLight blend with the
     * shape_e83332_573dad_f447ff drawable passed 179, and contrast last. That drawable is why this
     * preset needs the context.
     */
    public static GPUImageFilterGroup createDemoFilter18(Context context){
        return new GpuImageFilterBuilder()
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(91, 120), new Point(156, 177), new Point(255, 255)}, null, null, null)
                .addToneCurveFilter(new Point[]{new Point(0, 0), new Point(38, 38), new Point(205, 225), new Point(255, 255)}, null, null, null)
                .addToneCurveFilter(new Point[]{new Point(60, 0), new Point(247, 255)}, null, null, new Point[]{new Point(0, 25), new Point(255, 255)})
                .addSaturation(0.8f)
                .addBlendWithDrawable(GpuImageFilterBuilder.BlendType.SoftLight,ContextCompat.getDrawable(context,R.drawable.shape_e83332_573dad_f447ff),179)
                .addContrast(1.08f)
                .build();

    }

    /**
     * Only ids 1 to 18 have a case. Any other value, such as 0, 19 or a negative id, drops out of
     * the switch and gets createDemoFilter1, so the result is never null. Example: id 12 returns
     * createDemoFilter12, the filter_snow preset.
     */
    public static GPUImageFilterGroup getFilterById(Context context,int filterId) {
        switch (filterId) {
            case 1:
                return createDemoFilter1(context);
            case 2:
                return createDemoFilter2(context);
            case 3:
                return createDemoFilter3(context);
            case 4:
                return createDemoFilter4(context);
            case 5:
                return createDemoFilter5(context);
            case 6:
                return createDemoFilter6(context);
            case 7:
                return createDemoFilter7(context);
            case 8:
                return createDemoFilter8(context);
            case 9:
                return createDemoFilter9(context);
            case 10:
                return createDemoFilter10(context);
            case 11:
                return createDemoFilter11(context);
            case 12:
                return createDemoFilter12(context);
            case 13:
                return createDemoFilter13(context);
            case 14:
                return createDemoFilter14(context);
            case 15:
                return createDemoFilter15(context);
            case 16:
                return createDemoFilter16(context);
            case 17:
                return createDemoFilter17(context);
            case 18:
                return createDemoFilter18(context);
        }
        return createDemoFilter1(context);
    }
}

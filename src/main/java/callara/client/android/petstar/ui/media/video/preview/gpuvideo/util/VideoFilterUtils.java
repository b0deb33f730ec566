package callara.client.android.petstar.ui.media.video.preview.gpuvideo.util;

import android.content.Context;

import callara.client.android.petstar.ui.media.video.preview.gpuvideo.filter.GPUVideoFilter;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.filter.GPUVideoSuperFilter;
import callara.client.android.petstar.ui.media.video.preview.model.FilterModel;

import jp.co.cyberagent.android.filter.GPUImageFilter;

/**
 * The video filters: their names (position i is FilterModel id i; the English name also names the
 * icon "video/<name>.png" in the assets) and the colour matrix each one applies to a frame.
 */
public class VideoFilterUtils {

    public static final String[] FILTER_ARRAY = new String[]{
            "原图",
            "暖阳",
            "清凉",
            "黑白",
            "怀旧",
            "鲜艳"
    };

    public static final String[] FILTER_ARRAY_US = new String[]{
            "original",
            "warm",
            "cool",
            "mono",
            "vintage",
            "vivid"
    };

    public static final String[] FILTER_ARRAY_TW = new String[]{
            "原圖",
            "暖陽",
            "清涼",
            "黑白",
            "懷舊",
            "鮮豔"
    };

    /**
     * Column-major 3x3 colour matrices in the order of FILTER_ARRAY.
     */
    private static final String[] COLOR_MATRIX = new String[]{
            "mat3(1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0)",
            "mat3(1.1, 0.0, 0.0, 0.05, 1.0, 0.0, 0.0, 0.0, 0.85)",
            "mat3(0.9, 0.0, 0.0, 0.0, 1.0, 0.05, 0.0, 0.0, 1.12)",
            "mat3(0.299, 0.299, 0.299, 0.587, 0.587, 0.587, 0.114, 0.114, 0.114)",
            "mat3(0.393, 0.349, 0.272, 0.769, 0.686, 0.534, 0.189, 0.168, 0.131)",
            "mat3(1.3, -0.15, -0.15, -0.15, 1.3, -0.15, -0.15, -0.15, 1.3)"
    };

    /**
     * "video_target" is the sampler type, set by GPUVideoSuperFilter for preview or rendering.
     */
    private static final String FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform video_target inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(clamp(%s * color.rgb, 0.0, 1.0), color.a);\n" +
            "}";

    /**
     * The filter chain for a FilterModel (null or an unknown id: the original picture). isPreview:
     * drawing the player's external texture (true) or a decoded frame in a 2D texture (false).
     */
    public static GPUVideoFilter getVideoFilter(Context context, FilterModel model, boolean isPreview) {
        int id = model != null && model.id >= 0 && model.id < COLOR_MATRIX.length ? model.id : 0;
        GPUVideoSuperFilter first = new GPUVideoSuperFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
                String.format(FRAGMENT_SHADER, COLOR_MATRIX[id]), isPreview);
        return new GPUVideoFilter(context, first, null);
    }
}

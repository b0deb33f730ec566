package callara.client.android.petstar.ui.media.video.record.widget;

import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Works out how a video of one size sits in a view of another: the scale of each axis relative to
 * the view (a texture starts stretched to the view) and the matrix that puts it there.
 */
public class ScaleManager {

    public enum ScalableType {
        /** The whole video, centred, with bars on the short sides. */
        FIT_CENTER,
        /** The view filled, the overflowing side cut around a focus point (0..1 on each axis). */
        FOCUS_CROP
    }

    private final int mViewWidth;
    private final int mViewHeight;
    private final int mVideoWidth;
    private final int mVideoHeight;

    public ScaleManager(int viewWidth, int viewHeight, int videoWidth, int videoHeight) {
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
    }

    /**
     * {sx, sy}: the video's shown width and height over the view's. Below 1 leaves bars, above 1
     * overflows.
     */
    public float[] getScale(ScalableType type) {
        if (mViewWidth <= 0 || mViewHeight <= 0 || mVideoWidth <= 0 || mVideoHeight <= 0) {
            return new float[]{1f, 1f};
        }
        float fitX = (float) mViewWidth / mVideoWidth;
        float fitY = (float) mViewHeight / mVideoHeight;
        float scale = type == ScalableType.FOCUS_CROP ? Math.max(fitX, fitY) : Math.min(fitX, fitY);
        return new float[]{mVideoWidth * scale / mViewWidth, mVideoHeight * scale / mViewHeight};
    }

    /**
     * The transform for a TextureView: FIT_CENTER centres the video; FOCUS_CROP moves the
     * overflow so that the focus point's share of it is cut on the left (top) side.
     */
    public Matrix getScaleMatrix(ScalableType type, PointF focus) {
        float[] scale = getScale(type);
        float sx = scale[0];
        float sy = scale[1];
        Matrix matrix = new Matrix();
        if (type == ScalableType.FOCUS_CROP && focus != null) {
            matrix.setScale(sx, sy);
            matrix.postTranslate(-focus.x * (sx - 1) * mViewWidth, -focus.y * (sy - 1) * mViewHeight);
        } else {
            matrix.setScale(sx, sy, mViewWidth / 2f, mViewHeight / 2f);
        }
        return matrix;
    }
}

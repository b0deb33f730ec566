/*
 * Fits the video to the view for a scale type and an optional focus point. It holds the video size
 * reported by BaseVideoView and rebuilds the TextureView transform through ScaleManager whenever
 * the type, the focus, the video size or the view size changes. It also stores the resulting
 * per-axis scales for getSx and getSy.
 */
package callara.client.android.petstar.ui.media.video.record.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

/**
 * A BaseVideoView that shows the video fitted (FIT_CENTER) or filling the view around a focus
 * point (FOCUS_CROP); getSx/getSy tell the shown size over the view's.
 */
public class ScalableVideoView extends BaseVideoView {

    private ScaleManager.ScalableType mScaleType = ScaleManager.ScalableType.FIT_CENTER;
    private PointF mFocusPoint;
    private int mVideoWidth;
    private int mVideoHeight;
    private float mSx = 1f;
    private float mSy = 1f;

    public ScalableVideoView(Context context) {
        super(context);
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(ScaleManager.ScalableType scaleType) {
        mScaleType = scaleType;
        // The focus point is dropped here, so FOCUS_CROP set through this method has no focus, and
        // ScaleManager then scales around the centre.
        mFocusPoint = null;
        scaleVideo();
    }

    public ScaleManager.ScalableType getScaleType() {
        return mScaleType;
    }

    /**
     * FOCUS_CROP around the point (0..1 on each axis).
     */
    public void setFocusScaleType(PointF focusPoint) {
        mScaleType = ScaleManager.ScalableType.FOCUS_CROP;
        mFocusPoint = focusPoint;
        scaleVideo();
    }

    /**
     * The focus point in FOCUS_CROP, else null.
     */
    public PointF getFocusPoint() {
        return mFocusPoint;
    }

    public float getSx() {
        return mSx;
    }

    public float getSy() {
        return mSy;
    }

    @Override
    protected void onVideoSizeChanged(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        scaleVideo();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A layout change needs a new matrix as well, because the scales are relative to the view
        // size.
        scaleVideo();
    }

    private void scaleVideo() {
        // Until the video size is known both sizes are 0, ScaleManager returns 1 and 1, and the
        // texture simply fills the view.
        ScaleManager manager = new ScaleManager(getWidth(), getHeight(), mVideoWidth, mVideoHeight);
        float[] scale = manager.getScale(mScaleType);
        mSx = scale[0];
        mSy = scale[1];
        setTransform(manager.getScaleMatrix(mScaleType, mFocusPoint));
        invalidate();
    }
}

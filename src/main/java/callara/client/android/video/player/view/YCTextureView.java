package callara.client.android.video.player.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

/**
 * The TextureView video is drawn on. It scales the picture to the video's aspect ratio and turns
 * drags on it into seek (horizontal), volume (vertical, right half) and brightness (vertical,
 * left half) gestures for its YCTextureViewViewTouchListener.
 */
public class YCTextureView extends TextureView {

    public enum ScalableType {
        /** The whole picture is shown, centred, keeping its aspect ratio. */
        FIT_CENTER
    }

    /** Milliseconds seeked for a drag across the full width. */
    private static final long SEEK_FULL_WIDTH = 90000;
    /** Volume steps for a drag across the full height. */
    private static final int VOLUME_FULL_HEIGHT = 15;
    /** Drag distance in pixels before a gesture is decided. */
    private static final int TOUCH_SLOP = 20;

    private enum Gesture {
        NONE, SEEK, VOLUME, BRIGHT
    }

    private YCTextureViewViewTouchListener mTouchListener;
    private Gesture mGesture = Gesture.NONE;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;

    public YCTextureView(Context context) {
        super(context);
    }

    public YCTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayerViewTouchCallback(YCTextureViewViewTouchListener listener) {
        mTouchListener = listener;
    }

    /**
     * Sets the transform so a video of videoWidth x videoHeight shows undistorted in this view.
     */
    public void scaleVideoSize(int videoWidth, int videoHeight, ScalableType scalableType) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // The texture is first stretched to the view; scale it back to the video's ratio.
        float scale = Math.min((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
        float scaleX = videoWidth * scale / viewWidth;
        float scaleY = videoHeight * scale / viewHeight;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mGesture = Gesture.NONE;
                mTouchListener.onShowInToolsBarAnim();
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                if (mGesture == Gesture.NONE) {
                    float dx = Math.abs(x - mDownX);
                    float dy = Math.abs(y - mDownY);
                    if (dx > TOUCH_SLOP || dy > TOUCH_SLOP) {
                        if (dx >= dy) {
                            mGesture = Gesture.SEEK;
                        } else {
                            mGesture = mDownX > getWidth() / 2f ? Gesture.VOLUME : Gesture.BRIGHT;
                        }
                        mLastX = x;
                        mLastY = y;
                    }
                    return true;
                }
                if (getWidth() > 0 && getHeight() > 0) {
                    if (mGesture == Gesture.SEEK) {
                        long offset = (long) ((x - mLastX) / getWidth() * SEEK_FULL_WIDTH);
                        if (offset != 0) {
                            mTouchListener.onSeekTime(offset);
                            mLastX = x;
                        }
                    } else if (mGesture == Gesture.VOLUME) {
                        int offset = (int) ((mLastY - y) / getHeight() * VOLUME_FULL_HEIGHT);
                        if (offset != 0) {
                            mTouchListener.onAdjustVolume(offset);
                            mLastY = y;
                        }
                    } else {
                        float offset = (mLastY - y) / getHeight();
                        if (offset != 0) {
                            mTouchListener.onAdjustBright(offset);
                            mLastY = y;
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mGesture = Gesture.NONE;
                mTouchListener.onShowOutToolsBarAnim();
                return true;
        }
        return super.onTouchEvent(event);
    }
}

/*
 * Shows a video in a square area as wide as the screen, with a still preview image and a play
 * button laid over it, and lets the user drag a crop focus across the video. Touches on the video
 * go to a lazily built gesture detector: a scroll in FOCUS_CROP mode moves the video's focus
 * point, and on finger-up the preview copies that focus point so both show the same framing. A
 * single tap outside the drawn video switches the background between black and white, and a tap on
 * the video pauses it. Player events go through an inner callback that sets the play button's
 * visibility before passing each event to the caller's callback.
 */
package callara.client.android.petstar.ui.media.video.crop.widget;

import android.content.Context;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.record.widget.BaseVideoView;
import callara.client.android.petstar.ui.media.video.record.widget.ScalableVideoView;
import callara.client.android.petstar.ui.media.video.record.widget.ScaleManager.ScalableType;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

/**
 * The preview image and the tap hit-test both treat the area as a square of side mViewWidth (the
 * screen width), so the layout is expected to be that square.
 */
public class CropVideoLayout extends FrameLayout {

    private FrescoImageView mVideoPreView;
    private ScalableVideoView mVideoView;
    private View mPlayView;

    private BaseVideoView.VideoViewCallback mCallBack;
    private boolean mIsBlackground = false;
    /**
     * Screen width in pixels, set in onFinishInflate. It is the square's side for the hit-test,
     * scroll and clamp maths below.
     */
    private int mViewWidth;


    public CropVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every lookup below needs the children from the layout XML, so they must have
        // R.id.videoView, R.id.preview and R.id.play1 or a cast or null fails here.
        mViewWidth = ScreenUtils.getScreenWidth(getContext());
        mVideoView = (ScalableVideoView) findViewById(R.id.videoView);
        // The focus starts centred, so the first crop is the middle of the video.
        mVideoView.setFocusScaleType(new PointF(0.5f, 0.5f));
        mVideoPreView = (FrescoImageView) findViewById(R.id.preview);
        mVideoPreView.getLayoutParams().width = mViewWidth;
        mVideoPreView.getLayoutParams().height = mViewWidth;
        mPlayView = findViewById(R.id.play1);
        mVideoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mDetector == null) {
                    mDetector = new GestureDetector(getContext(), new GestureListener());
                }
                mDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Copying the focus point only on ACTION_UP means the preview updates once per
                    // drag rather than on each scroll step.
                    mVideoPreView.setDraweeHierarchy(mVideoView.getFocusPoint(), ScalingUtils.ScaleType.FOCUS_CROP);
                }
                // Returning true keeps the whole gesture stream coming to this listener, including
                // the ACTION_UP used above.
                return true;
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (null != mCallBack) {
                    // Playback end is passed on as a pause. The play button is not shown on this
                    // path, unlike in the inner onPause below.
                    mCallBack.onPause(mp);
                }
            }
        });
        mPlayView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                startPlay();
            }
        });
        mVideoView.setVideoViewCallback(new BaseVideoView.VideoViewCallback() {

            @Override
            public void onScaleChange(boolean isFullScreen) {
                if (null != mCallBack) {
                    mCallBack.onScaleChange(isFullScreen);
                }
            }

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Each newly prepared video is sent to its first frame before the caller hears
                // onPrepared.
                seekTo(0.0f);
                if (null != mCallBack) {
                    mCallBack.onPrepared(mp);
                }
            }


            @Override
            public void onPause(MediaPlayer mp) {
                mPlayView.setVisibility(View.VISIBLE);
                if (null != mCallBack) {
                    mCallBack.onPause(mp);
                }
            }

            @Override
            public void onStart(MediaPlayer mp) {
                mPlayView.setVisibility(View.GONE);
                if (null != mCallBack) {
                    mCallBack.onStart(mp);
                }
            }


            @Override
            public void onBufferingStart(MediaPlayer mp) {
                if (null != mCallBack) {
                    mCallBack.onBufferingStart(mp);
                }
            }

            @Override
            public void onBufferingEnd(MediaPlayer mp) {
                if (null != mCallBack) {
                    mCallBack.onBufferingEnd(mp);
                }
            }
        });

    }


    public void setVideoViewCallBack(BaseVideoView.VideoViewCallback callBack) {
        mCallBack = callBack;
    }

    /**
     * Takes seconds and passes milliseconds. The cast applies after the multiply, so 2.7
     * seeks to 2700 ms.
     */
    public void seekTo(float time) {
        mVideoView.seekTo((int) (time * 1000));
    }


    public void preView(Uri uri) {
        mVideoPreView.setVisibility(View.VISIBLE);
        mVideoPreView.setImageURI(uri);
    }

    public void hidePreView() {
        mVideoPreView.setVisibility(View.GONE);
    }

    public void setVideoURI(Uri uri) {
        mVideoView.setVideoURI(uri);
    }

    public void startPlay() {
        mVideoView.start();
    }

    public void pausePlay() {
        mVideoView.pause();
    }

    public void resumePlay() {
        mVideoView.resume();
    }

    /**
     * Returns the crop shift as (scale − 1) × 480 times the focus fraction along the scaled axis.
     * The y scale is checked first. Example: sy = 1.5 and focus y = 0.5 give cropSize 240 and a
     * result of 120. With no focus point the result is 0.
     */
    public float getCropOffset() {
        PointF offset = mVideoView.getFocusPoint();
        if (offset == null) {
            return 0;
        }
        float scale = 1;
        if (mVideoView.getSy() > 1.0f) {
            scale = mVideoView.getSy();
        } else if (mVideoView.getSx() > 1.0f) {
            scale = mVideoView.getSx();
        }
        // When neither scale is above 1, scale stays 1 and cropSize is 0, so the result is 0
        // whatever the focus.
        float cropSize = (scale - 1.0f) * 480;
        if (mVideoView.getSy() > 1.0f) {
            return offset.y * cropSize;
        } else {
            return offset.x * cropSize;
        }
    }

    public void setCropMode(ScalableType mode) {
        // Switching to FOCUS_CROP always re-centres the focus on both views and drops any earlier
        // drag. Other modes show the preview as FIT_CENTER.
        if (ScalableType.FOCUS_CROP == mode) {
            mVideoView.setFocusScaleType(new PointF(0.5f, 0.5f));
            mVideoPreView.setDraweeHierarchy(new PointF(0.5f, 0.5f), ScalingUtils.ScaleType.FOCUS_CROP);
        } else {
            mVideoView.setScaleType(mode);
            mVideoPreView.setDraweeHierarchy(ScalingUtils.ScaleType.FIT_CENTER);
        }
    }

    public ScalableType getCropMode() {
        return mVideoView.getScaleType();
    }

    public boolean isBlackGround() {
        return mIsBlackground;
    }

    /**
     * Called only from the tap handler. mIsBlackground starts false, but no background is set
     * until the first toggle.
     */
    private void refreshVideoBackground() {
        int colorRes = mIsBlackground ? android.R.color.black : android.R.color.white;
        setBackgroundColor(ContextCompat.getColor(BaseApplication.app, colorRes));
    }


    /**
     * Where a scale is below 1, the video fills less of the square, and equal empty bands sit on
     * either side. Example: width 1080 and sx = 0.5 give a 540 px video with 270 px bands, so x
     * from 270 to 810 counts as video. If both scales are 1 or more, every point is on the video.
     */
    private boolean isTouchVideo(float x, float y) {
        boolean touchVideo = false;
        if (mVideoView.getSx() < 1.0f) {
            float videoScreenWidth = mViewWidth * mVideoView.getSx();
            float leftBlackSize = (mViewWidth - videoScreenWidth) / 2.0f;
            if (x < leftBlackSize || x > videoScreenWidth + leftBlackSize) {
                touchVideo = false;
            } else {
                touchVideo = true;
            }
        } else if (mVideoView.getSy() < 1.0f) {
            float videoScreenHeight = mViewWidth * mVideoView.getSy();
            float topBlackSize = (mViewWidth - videoScreenHeight) / 2.0f;
            if (y < topBlackSize || y > videoScreenHeight + topBlackSize) {
                touchVideo = false;
            } else {
                touchVideo = true;
            }

        } else {
            touchVideo = true;
        }
        return touchVideo;
    }


    /**
     * Clamps a pixel position into 0 … mViewWidth so the focus fraction built from it stays within
     * 0 … 1.
     */
    private float checkOffset(float x) {
        float offset = x;
        if (offset < 0) {
            return 0;
        }
        if (offset > mViewWidth) {
            return mViewWidth;
        }
        return offset;
    }

    GestureDetector mDetector;


    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Outside FOCUS_CROP, scrolls are not handled and false is returned.
            if (mVideoView.getScaleType() == ScalableType.FOCUS_CROP) {
                // When sx > 1 the video is cut on the x axis, so x is the axis that moves.
                // Otherwise y moves.
                boolean vertical = (mVideoView.getSx() > 1.0f);
                float offset = 0;
                PointF vPoint = mVideoView.getFocusPoint();
                if (vPoint != null) {
                    if (vertical) {
                        offset = vPoint.x * mViewWidth;
                    } else {
                        offset = vPoint.y * mViewWidth;
                    }
                }
                // The focus fraction is turned into pixels, moved by twice the scroll step,
                // clamped and turned back. Example: width 1080, focus 0.5 → 540; distanceX 10 →
                // 560 → about 0.519. The other axis is set back to 0.5.
                if (vertical) {
                    offset = checkOffset(offset + distanceX * 2);
                } else {
                    offset = checkOffset(offset + distanceY * 2);
                }
                if (vertical) {
                    mVideoView.setFocusScaleType(new PointF(offset / mViewWidth, 0.5f));
                } else {
                    mVideoView.setFocusScaleType(new PointF(0.5f, offset / mViewWidth));
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (!isTouchVideo(e.getX(), e.getY())) {
                mIsBlackground = !mIsBlackground;
                refreshVideoBackground();
            } else {
                mVideoView.pause();
            }
            // The superclass returns false, so the tap is reported as not consumed.
            return super.onSingleTapUp(e);
        }
    }
}

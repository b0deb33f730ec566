/*
 * Plays a shared IYCPlayer's video inside this layout, on a texture view that is added at playback
 * time and removed again. setup only records the activity, the player, the cover and the scale
 * type, and shows the cover. startPlay attaches the play listener and either builds the texture
 * view, whose surface starts the player once it exists, or resumes on the existing surface. Player
 * events then scale the texture and hide the cover shortly after playback starts; errors and stops
 * remove the texture and show the cover again. Taps, double taps and hiding the window drive pause
 * and resume.
 */
package callara.client.android.petstar.ui.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.view.YCTextureView;

/**
 * A plain video area for feeds and previews: setup hands it a player and a cover view (shown until
 * the first frame), startPlay puts a texture view in it and plays. With clickStopPlay(true) a tap
 * pauses or resumes playback; otherwise a tap goes to the view's click listener. A double tap goes
 * to the OnDoubleClickListener. Playback pauses while the window is hidden.
 */
public class PausePlayVideoView extends FrameLayout {

    public interface OnDoubleClickListener {
        void onDoubleClick(View v);
    }

    private Activity mActivity;
    private IYCPlayer mPlayer;
    private View mCoverView;
    /**
     * Passed to the texture on each size change; setup sets it.
     */
    private YCTextureView.ScalableType mScalableType = YCTextureView.ScalableType.FIT_CENTER;
    private YCTextureView mTextureView;
    private boolean mClickStopPlay;
    private OnDoubleClickListener mOnDoubleClickListener;
    private GestureDetector mGestureDetector;

    /**
     * Posted 200 ms after playback starts; setup and reset cancel it, so the cover stays up if
     * playback stops first.
     */
    private Runnable mHideCoverRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCoverView != null) {
                mCoverView.setVisibility(INVISIBLE);
            }
        }
    };

    public PausePlayVideoView(Context context) {
        super(context);
        init();
    }

    public PausePlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PausePlayVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down makes the detector track the rest of the gesture, which
                // tap and double-tap detection need.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Playing or preparing pauses; a paused player resumes on its current surface,
                // passed as null; any other state, such as stopped, starts a fresh play.
                if (mClickStopPlay && mPlayer != null) {
                    if (mPlayer.isPlaying() || mPlayer.isPreparing()) {
                        mPlayer.pause();
                    } else if (mPlayer.isPausing()) {
                        mPlayer.start(null);
                    } else {
                        startPlay();
                    }
                } else {
                    // Without tap-to-pause, the tap goes to the OnClickListener through
                    // performClick.
                    performClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mOnDoubleClickListener != null) {
                    mOnDoubleClickListener.onDoubleClick(PausePlayVideoView.this);
                }
                return true;
            }
        });
    }

    /**
     * true: a tap pauses and resumes playback. false: a tap is a plain click.
     */
    public void clickStopPlay(boolean clickStopPlay) {
        mClickStopPlay = clickStopPlay;
    }

    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        mOnDoubleClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event first; the default handling runs only when it
        // reports the event as not handled.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void setup(Activity activity, IYCPlayer player, View coverView) {
        setup(activity, player, coverView, YCTextureView.ScalableType.FIT_CENTER);
    }

    /**
     * Returns the view to its idle state (no texture, cover shown) for the given player; nulls
     * leave a view that plays nothing.
     */
    public void setup(Activity activity, IYCPlayer player, View coverView, YCTextureView.ScalableType scalableType) {
        // The listener comes off the old player, so its events no longer reset or scale this view.
        if (mPlayer != null) {
            mPlayer.removeYCPlayCallback(mPlayListener);
        }
        removeCallbacks(mHideCoverRunnable);
        // Each setup throws away the old texture; the next startPlay builds a new one for this
        // player.
        removeTextureView();
        mActivity = activity;
        mPlayer = player;
        mCoverView = coverView;
        mScalableType = scalableType;
        if (mCoverView != null) {
            mCoverView.setVisibility(VISIBLE);
        }
    }

    public void startPlay() {
        if (mActivity == null || mPlayer == null) {
            return;
        }
        // The listener is attached at play time, not in setup, so a player that was set up but
        // never started does not move this view.
        mPlayer.addYCPlayCallback(mPlayListener);
        // First play: playback starts once the new texture's surface exists. When the texture
        // exists but its surface is not ready yet, nothing is done here, because the surface
        // listener starts playback.
        if (mTextureView == null) {
            mTextureView = new YCTextureView(getContext());
            mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    if (mPlayer != null) {
                        mPlayer.start(new Surface(surface));
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Without a surface the player has nothing to draw on, so active playback
                    // pauses; returning true lets the TextureView release the texture.
                    if (mPlayer != null && (mPlayer.isPlaying() || mPlayer.isPreparing())) {
                        mPlayer.pause();
                    }
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
            // Index 0 puts the texture under the cover and any other children.
            addView(mTextureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else if (mTextureView.isAvailable()) {
            mPlayer.start(null);
        }
    }

    public void stopPlay() {
        // Only a player that is preparing, playing or paused is stopped and released.
        if (mPlayer != null && (mPlayer.isPreparing() || mPlayer.isPlaying() || mPlayer.isPausing())) {
            mPlayer.stopAndRelease();
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void setMute(boolean isMute) {
        if (mPlayer != null) {
            // The model flag is set as well as the player, so the mute choice stays with the video
            // model.
            if (mPlayer.getVideoModel() != null) {
                mPlayer.getVideoModel().needMute(isMute);
            }
            mPlayer.setMute(isMute);
        }
    }

    private void removeTextureView() {
        if (mTextureView != null) {
            removeView(mTextureView);
            mTextureView = null;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Hiding the window only pauses playback; it does not resume when the window shows again.
        if (visibility != VISIBLE && mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    /** The player this view was set up with, or null. */
    protected IYCPlayer getPlayer() {
        return mPlayer;
    }

    private YCPlayListener mPlayListener = new YCPlayListener() {
        @Override
        public void onVideoModelError(AbsPlayer player) {
            // A model error, a prepare or play error and a stop all bring back the cover.
            reset();
        }

        @Override
        public void onStartPrepare(AbsPlayer player) {
        }

        @Override
        public void onPrepared(AbsPlayer player) {
        }

        @Override
        public void onPrepareError(AbsPlayer player, Exception e) {
            reset();
        }

        @Override
        public void onBufferingUpdate(AbsPlayer player, int percent) {
        }

        @Override
        public void onVideoSizeChanged(AbsPlayer player, int width, int height) {
            scaleVideo(width, height);
        }

        @Override
        public void onStartPlaying(AbsPlayer player) {
            // The texture is scaled again when playback starts, in case no size-change event came
            // before it.
            scaleVideo(player.getVideoWidth(), player.getVideoHeight());
            // The screen stays on only while playing; pause and reset clear it.
            setKeepScreenOn(true);
            postDelayed(mHideCoverRunnable, 200);
        }

        @Override
        public void onPausePlaying(AbsPlayer player) {
            setKeepScreenOn(false);
        }

        @Override
        public void onStopPlaying(AbsPlayer player) {
            reset();
        }

        @Override
        public void onPlayError(AbsPlayer player, int what, int extra) {
            reset();
        }

        @Override
        public void onCompletion(AbsPlayer player) {
        }

        @Override
        public void onStartSeek(AbsPlayer player) {
        }

        @Override
        public void onSeekComplete(AbsPlayer player) {
        }

        @Override
        public void onInfo(int what, int extra) {
        }
    };

    private void scaleVideo(final int width, final int height) {
        // Posted like reset, and skipped if the texture was removed before the post runs.
        post(new Runnable() {
            @Override
            public void run() {
                if (mTextureView != null) {
                    mTextureView.scaleVideoSize(width, height, mScalableType);
                }
            }
        });
    }

    /** Back to the cover, on the UI thread whatever thread the player calls from. */
    private void reset() {
        post(new Runnable() {
            @Override
            public void run() {
                // A pending cover hide is cancelled so the cover shown below stays visible.
                removeCallbacks(mHideCoverRunnable);
                removeTextureView();
                setKeepScreenOn(false);
                if (mCoverView != null) {
                    mCoverView.setVisibility(VISIBLE);
                }
            }
        });
    }
}

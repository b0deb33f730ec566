/*
 * Runs full-screen video playback for an IYCPlayer handed in through setup, draws it on a
 * YCTextureView placed in the surface container, and turns player events and touch gestures into
 * on-screen controls. setup registers mYCPlayListener on the player and clicks the start button,
 * which adds a texture view wired to that player. Player callbacks then drive progress polling,
 * keep-screen-on and the play icon. Errors, completion, stop, a hidden window and screen-off all
 * post a click on the close button, which pauses, tears down through setup(null, null, null) and
 * reports the earlier playing state to YCPlayerViewCallback. The shared flags mShowToolsBar and
 * mTouchingProgressBar gate the fading top and bottom bars and the updates to the seek bar.
 */
package callara.client.android.video.player.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.utils.CommonUtil;

import dravidor.client.android.library.media.R;

final class FullScreenPlayerView extends AbsPlayerView {
    private RelativeLayout surfaceContainer;
    private RelativeLayout topLayout;
    private ImageView closeButton;
    private TextView titleTextView;
    private LinearLayout bottomLayout;
    private ImageView startButton;
    private ImageView playButton;
    private ImageView quitFullscreenButton;
    private SeekBar progressSeekBar;
    private ProgressBar mProgressBar;
    private TextView currentTextView;
    private TextView totalTextView;
    private LinearLayout seekProgressLayout;
    private LinearLayout seekVolumeLayout;
    private LinearLayout seekBrightLayout;
    private ImageView seekProgressImage;
    private ProgressBar seekVolumeProgressView;
    private ProgressBar seekBrightProgressView;

    /**
     * Only null-checked in this class: when setup gets a null activity, it stops right after
     * resetting the view.
     */
    private Activity mActivity;
    private IYCPlayer mYCPlayer;
    private YCPlayerViewCallback mYCPlayerViewCallback;

    /**
     * True from onPrepared until the next onStartPrepare or setup; while false, the bars neither
     * fade in nor get scheduled to fade out.
     */
    private boolean mShowToolsBar;
    /**
     * Set while a finger is down on the seek bar. It blocks auto-hiding of the bars and keeps
     * progress polling from moving the thumb under the finger.
     */
    private boolean mTouchingProgressBar;

    public FullScreenPlayerView(Context context) {
        super(context);
    }

    public FullScreenPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FullScreenPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayout() {
        return R.layout.fullscreen_player_view_layout;
    }

    @Override
    protected void initView() {
        surfaceContainer = (RelativeLayout) findViewById(R.id.surface_container);
        topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        closeButton = (ImageView) findViewById(R.id.back);
        titleTextView = (TextView) findViewById(R.id.title);
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        startButton = (ImageView) findViewById(R.id.start);
        playButton = (ImageView) findViewById(R.id.play);
        quitFullscreenButton = (ImageView) findViewById(R.id.quit_fullscreen);
        progressSeekBar = (SeekBar) findViewById(R.id.progress);
        currentTextView = (TextView) findViewById(R.id.current);
        totalTextView = (TextView) findViewById(R.id.total);
        seekProgressLayout = (LinearLayout) findViewById(R.id.gesture_progress_layout);
        seekVolumeLayout = (LinearLayout) findViewById(R.id.gesture_volume_layout);
        seekBrightLayout = (LinearLayout) findViewById(R.id.gesture_bright_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.bottom_progressbar);
        seekProgressImage = (ImageView) findViewById(R.id.gesture_iv_progress);
        seekVolumeProgressView = (ProgressBar) findViewById(R.id.geture_pg_volume_percentage);
        seekBrightProgressView = (ProgressBar) findViewById(R.id.geture_pg_bright_percentage);

        // Each click adds a new texture view to the surface container; setup clicks this button
        // itself after binding a player.
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addTextureView();
            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only toggles playback here; the icon switches later, in onStartPlaying and
                // onPausePlaying.
                if (mYCPlayer.isPlaying()) {
                    mYCPlayer.pause();
                } else {
                    mYCPlayer.start(null);
                }
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mYCPlayer == null) {
                    return;
                }

                // Read before pausing, so the callback learns whether playback was running when
                // the user closed.
                boolean isPlaying = mYCPlayer.isPlaying();
                if (mYCPlayer != null) {
                    if (isPlaying) {
                        mYCPlayer.pause();
                    }
                }

                // Kept in a local because setup(null, null, null) clears the field before the
                // callback is invoked.
                YCPlayerViewCallback tmpYCYCPlayerViewCallback = mYCPlayerViewCallback;
                setup(null, null, null);

                if (tmpYCYCPlayerViewCallback != null) {
                    tmpYCYCPlayerViewCallback.onClickQuitFullScreen(isPlaying);
                }
            }
        });

        // Same teardown path as the close button, so both exits report to the callback in the same
        // way.
        quitFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mYCPlayer == null) {
                    return;
                }

                boolean isPlaying = mYCPlayer.isPlaying();
                if (mYCPlayer != null) {
                    if (isPlaying) {
                        mYCPlayer.pause();
                    }
                }

                YCPlayerViewCallback tmpYCYCPlayerViewCallback = mYCPlayerViewCallback;
                setup(null, null, null);

                if (tmpYCYCPlayerViewCallback != null) {
                    tmpYCYCPlayerViewCallback.onClickQuitFullScreen(isPlaying);
                }
            }
        });

        progressSeekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mTouchingProgressBar = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mTouchingProgressBar = false;
                        // After the finger lifts, the bars fade out three seconds later unless
                        // touched again.
                        outToolsBarAnim(3000);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the touch unconsumed, so the SeekBar still handles
                // dragging after the flag is updated.
                return false;
            }
        });
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek bar runs from 0 to 100 as a percentage of duration, so a release at 25
                // with a duration of 200000 seeks to 50000. Before preparation the release is
                // ignored.
                if (mYCPlayer.isPrepared()) {
                    int progress = seekBar.getProgress();
                    int dest = progress * (int) mYCPlayer.getDuration() / 100;
                    mYCPlayer.seekTo(dest);
                }
            }
        });
    }

    @Override
    protected ViewGroup getSurfaceContainer() {
        return surfaceContainer;
    }

    /**
     * Runs on a tap on the video. A bar that is hidden fades in from alpha 0 and becomes visible
     * when the animation starts; a bar that is already showing is instead scheduled to fade out at
     * once.
     */
    private void inToolsBarAnim() {
        if (mShowToolsBar) {
            if (bottomLayout.getVisibility() != VISIBLE) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(bottomLayout, "alpha", 0, 1);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        bottomLayout.setVisibility(VISIBLE);
                        // While the bottom bar shows, the thin bottom progress bar is hidden so
                        // the two never show together.
                        mProgressBar.setVisibility(INVISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            } else {
                // The bar is already visible, so this tap hides it with no delay.
                outToolsBarAnim(0);
            }

            if (topLayout.getVisibility() != VISIBLE) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(topLayout, "alpha", 0, 1);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        topLayout.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            } else {
                outToolsBarAnim(0);
            }
        }
    }

    /**
     * Posted with a delay by outToolsBarAnim. It fades out each bar that is still visible, unless
     * the user is touching the seek bar at that moment or no player is bound.
     */
    private Runnable mOutToolsBarAnimRunnable = new Runnable() {
        @Override
        public void run() {
            if(mYCPlayer == null) {
                return;
            }
            if (!mTouchingProgressBar) {
                if (bottomLayout.getVisibility() == VISIBLE) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(bottomLayout, "alpha", 1, 0);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            bottomLayout.setVisibility(INVISIBLE);
                            // Once the bottom bar has faded, the thin progress bar takes its place
                            // so progress stays visible.
                            mProgressBar.setVisibility(VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animator.start();
                }
            }

            if (!mTouchingProgressBar) {
                if (topLayout.getVisibility() == VISIBLE) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(topLayout, "alpha", 1, 0);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            topLayout.setVisibility(INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animator.start();
                }
            }
        }
    };
    /**
     * Schedules the fade-out only when the bars are enabled, not being touched and currently
     * visible. The same runnable is posted on each bar's queue.
     */
    private void outToolsBarAnim(int delay) {
        if (mShowToolsBar && !mTouchingProgressBar && bottomLayout.getVisibility() == VISIBLE) {
            // Removing any pending run first restarts the countdown, so repeated calls keep
            // pushing the hide back instead of stacking runs.
            bottomLayout.removeCallbacks(mOutToolsBarAnimRunnable);
            bottomLayout.postDelayed(mOutToolsBarAnimRunnable, delay);
        }
        if (mShowToolsBar && !mTouchingProgressBar && topLayout.getVisibility() == VISIBLE) {
            topLayout.removeCallbacks(mOutToolsBarAnimRunnable);
            topLayout.postDelayed(mOutToolsBarAnimRunnable, delay);
        }
    }

    private void addTextureView() {
        // The surface listener is bound to the player current at click time. setup clears the
        // container before the next view is added.
        YCTextureView textureView = new YCTextureView(getContext());
        textureView.setSurfaceTextureListener(new TextureViewListener(mYCPlayer));
        textureView.setDisplayerViewTouchCallback(new SampleYCTextureViewViewTouchListener() {
            // Sums seek offsets across one gesture; the player only seeks when the gesture ends,
            // in onShowOutToolsBarAnim.
            private long seekTime = 0;

            @Override
            public void onSeekTime(long offsetTime) {
                seekProgressLayout.setVisibility(VISIBLE);
                // A zero offset shows the layout but leaves the previous direction icon in place.
                if (offsetTime > 0) {
                    seekProgressImage.setImageResource(R.drawable.video_forward_icon);
                } else if (offsetTime < 0) {
                    seekProgressImage.setImageResource(R.drawable.video_backward_icon);
                }
                seekTime += offsetTime;
            }

            @Override
            public void onAdjustVolume(int offsetVolume) {
                seekVolumeLayout.setVisibility(VISIBLE);
                if (offsetVolume > 0) {
                    // Volume is clamped to the range 0 to getMaxVolume and shown as an integer
                    // percentage: volume 7 of max 15 gives 7*100/15 = 46.
                    int volume = Math.min(mYCPlayer.getCurrentVolume() + offsetVolume, mYCPlayer.getMaxVolume());
                    mYCPlayer.setVolume(volume);
                    seekVolumeProgressView.setProgress(volume * 100 / mYCPlayer.getMaxVolume());
                } else if (offsetVolume < 0) {
                    int volume = Math.max(mYCPlayer.getCurrentVolume() + offsetVolume, 0);
                    mYCPlayer.setVolume(volume);
                    seekVolumeProgressView.setProgress(volume * 100 / mYCPlayer.getMaxVolume());
                }
            }

            @Override
            public void onAdjustBright(float offsetBright) {
                seekBrightLayout.setVisibility(VISIBLE);
                if (offsetBright > 0) {
                    // Brightness is clamped between 0.1 and getMaxBrightness, never 0, and the
                    // percentage shown is truncated to int.
                    float brightness = Math.min(mYCPlayer.getCurrentBrightness() + offsetBright, mYCPlayer.getMaxBrightness());
                    mYCPlayer.setBrightness(brightness);
                    seekBrightProgressView.setProgress((int) (brightness * 100 / mYCPlayer.getMaxBrightness()));
                } else if (offsetBright < 0) {
                    float brightness = Math.max(mYCPlayer.getCurrentBrightness() + offsetBright, 0.1f);
                    mYCPlayer.setBrightness(brightness);
                    seekBrightProgressView.setProgress((int) (brightness * 100 / mYCPlayer.getMaxBrightness()));
                }
            }

            @Override
            public void onShowInToolsBarAnim() {
                inToolsBarAnim();
            }

            @Override
            public void onShowOutToolsBarAnim() {
                // Ending a gesture restarts the three-second hide and removes every gesture
                // overlay.
                outToolsBarAnim(3000);

                seekVolumeLayout.setVisibility(GONE);
                seekBrightLayout.setVisibility(GONE);
                seekProgressLayout.setVisibility(GONE);
                // The summed offset is applied once and clamped to 0 through duration: position
                // 10000 after offsets of +3000 and +2000 seeks to 15000. seekTime is then reset
                // for the next gesture.
                if (seekTime > 0) {
                    mYCPlayer.seekTo(Math.min(mYCPlayer.getCurrentPosition() + seekTime, mYCPlayer.getDuration()));
                    seekTime = 0;
                } else if (seekTime < 0) {
                    mYCPlayer.seekTo(Math.max(mYCPlayer.getCurrentPosition() + seekTime, 0));
                    seekTime = 0;
                }
            }
        });
        // The view fills the container and so takes the container's size.
        surfaceContainer.addView(textureView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any window visibility other than VISIBLE closes the player through the close button's
        // path.
        if (visibility != View.VISIBLE) {
            closeWindow();
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Turning the screen off also closes the player.
        if (screenState == View.SCREEN_STATE_OFF) {
            closeWindow();
        }
    }

    private void closeWindow() {
        // The click is posted rather than made directly, so teardown runs after the current
        // callback or view event has returned.
        post(new Runnable() {
            @Override
            public void run() {
                closeButton.performClick();
            }
        });
    }

    /**
     * Registered on the player in setup and removed when setup runs again; it reaches the player
     * through mYCPlayer.
     */
    private YCPlayListener mYCPlayListener = new YCPlayListener() {

        @Override
        public void onVideoModelError(AbsPlayer player) {
            closeWindow();
        }

        @Override
        public void onStartPrepare(AbsPlayer player) {
            startButton.setVisibility(INVISIBLE);
            // Controls are hidden and disabled while preparing; onPrepared turns them back on.
            topLayout.setVisibility(INVISIBLE);
            bottomLayout.setVisibility(INVISIBLE);
            mShowToolsBar = false;
        }

        @Override
        public void onPrepared(AbsPlayer player) {
            // Passing -1 fills in the thumb and time labels but leaves the buffer bar as it is.
            updateProgress(-1);
            playButton.setImageResource(R.drawable.video_click_play);
            mShowToolsBar = true;
        }

        @Override
        public void onPrepareError(AbsPlayer player, Exception e) {
            closeWindow();
        }

        @Override
        public void onStartSeek(AbsPlayer player) {

        }

        @Override
        public void onSeekComplete(AbsPlayer player) {

        }

        @Override
        public void onCompletion(AbsPlayer player) {
            // Completion, play errors and stop all release keep-screen-on before closing.
            setKeepScreenOn(false);
            closeWindow();
        }

        @Override
        public void onVideoSizeChanged(AbsPlayer player, int width, int height) {
            scaleVideoSize(width, height);
        }

        @Override
        public void onBufferingUpdate(AbsPlayer player, int percent) {
            updateProgress(percent);
        }

        @Override
        public void onPlayError(AbsPlayer player, int what, int extra) {
            setKeepScreenOn(false);
            closeWindow();
        }

        @Override
        public void onInfo(int what, int extra) {
            // Only this code is handled: its extra is passed to setVideoRotation, and all other
            // codes are ignored.
            if (what == 10001) {
                setVideoRotation(extra);
            }
        }

        @Override
        public void onStartPlaying(AbsPlayer player) {
            scaleVideoSize(player.getVideoWidth(), player.getVideoHeight());

            setKeepScreenOn(true);
            // Starts the 800 ms progress poll; it reposts itself only while the player reports
            // playing.
            progressSeekBar.postDelayed(mUpdateProgressThumbRunnable, 800);
            playButton.setImageResource(R.drawable.video_click_pause);
        }

        @Override
        public void onPausePlaying(AbsPlayer player) {
            setKeepScreenOn(false);
            playButton.setImageResource(R.drawable.video_click_play);
        }

        @Override
        public void onStopPlaying(AbsPlayer player) {
            setKeepScreenOn(false);
            closeWindow();
        }

        // Converts position into a 0–100 percentage. A zero duration is treated as 1 to avoid
        // dividing by zero: position 30000 of duration 120000 gives 25.
        private void updateProgress(int bufferingPercent) {
            if (mYCPlayer == null) {
                return;
            }
            long currentPosition = mYCPlayer.getCurrentPosition();
            long duration = mYCPlayer.getDuration();
            setProgressAndTime((int) (currentPosition * 100l / (duration == 0 ? 1 : duration)), bufferingPercent, (int) currentPosition, (int) duration);
        }

        private void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
            // While the user drags, the thumb and the thin bar keep their values so the drag is
            // not overwritten.
            if (!mTouchingProgressBar) {
                if (progress >= 0) {
                    if (progress != progressSeekBar.getProgress()) {
                        progressSeekBar.setProgress(progress);
                        mProgressBar.setProgress(progress);
                    }
                }
            }

            // Buffering above 94 snaps to 100, so 95 shows as fully buffered.
            if (secProgress > 94) {
                secProgress = 100;
            }

            // A negative value such as -1 leaves the secondary progress untouched.
            if (secProgress >= 0) {
                if (secProgress != progressSeekBar.getSecondaryProgress()) {
                    progressSeekBar.setSecondaryProgress(secProgress);
                    mProgressBar.setSecondaryProgress(secProgress);
                }
            }
            if (currentTime >= 0) {
                currentTextView.setText(CommonUtil.stringForTime(currentTime));
            }
            if (totalTime >= 0) {
                totalTextView.setText(CommonUtil.stringForTime(totalTime));
            }
        }

        // Polling step started by onStartPlaying. It stops once playback is no longer playing and
        // restarts with the next onStartPlaying.
        private Runnable mUpdateProgressThumbRunnable = new Runnable() {
            @Override
            public void run() {
                if (mYCPlayer == null) {
                    return;
                }
                String path = mYCPlayer.getVideoModel().getPath();
                // Paths starting with "http" keep the buffer bar driven by onBufferingUpdate. Any
                // other path marks the buffer bar as fully loaded (100).
                if (path.startsWith("http")) {
                    updateProgress(-1);
                } else {
                    updateProgress(100);
                }
                if (mYCPlayer.isPlaying()) {
                    progressSeekBar.postDelayed(mUpdateProgressThumbRunnable, 800);
                }
            }
        };
    };

    /**
     * Binding and teardown share this method. It always clears the texture view and hides the
     * controls, and it detaches the listener from the previous player before replacing the fields.
     * With a null activity or player it stops there; otherwise it attaches, shows the title and
     * clicks start to create the texture view.
     */
    public void setup(Activity activity, IYCPlayer ycPlayer, YCPlayerViewCallback ycYCPlayerViewCallback) {
        surfaceContainer.removeAllViews();
        startButton.setVisibility(INVISIBLE);
        topLayout.setVisibility(INVISIBLE);
        bottomLayout.setVisibility(INVISIBLE);
        mShowToolsBar = false;

        if (mYCPlayer != null) {
            // Detaching first keeps events from a replaced player from reaching this view.
            mYCPlayer.removeYCPlayCallback(mYCPlayListener);
        }
        mActivity = activity;
        mYCPlayer = ycPlayer;
        mYCPlayerViewCallback = ycYCPlayerViewCallback;

        if (mActivity == null || mYCPlayer == null) {
            return;
        }

        mYCPlayer.addYCPlayCallback(mYCPlayListener);
        titleTextView.setText(mYCPlayer.getVideoModel().getTitle());

        startButton.setVisibility(VISIBLE);
        // Creates and adds the texture view at once, without waiting for a user tap.
        startButton.performClick();
    }

    public boolean isPlaying() {
        // Reports false when no player is bound, for example after the view has closed.
        return mYCPlayer != null && mYCPlayer.isPlaying();
    }

    /**
     * Implemented by the owner of this view; it is called once per close with the playing state
     * from just before the pause.
     */
    public interface YCPlayerViewCallback {
        void onClickQuitFullScreen(boolean isPlaying);
    }
}

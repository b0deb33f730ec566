/*
 * Shows a video with a thumbnail, a start button, a loading spinner and a bottom bar holding
 * play/pause, a seek bar, time labels and a fullscreen button, plus a thin progress bar shown
 * while that bar is hidden. setup stores the activity, player and callback and resets the
 * controls. Tapping start, or an automatic click, asks the callback canPlay, registers
 * mYCPlayListener on the player and adds a texture view; from then on the listener's events drive
 * the controls. While playing, a runnable polls the position every 36 ms. Fullscreen and float
 * modes hand the same player to a new overlay view in the activity's content frame and empty this
 * view with setup(null, null, null); the overlay's callback hands the player back.
 */
package callara.client.android.video.player.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import callara.client.android.utils.ScreenUtils;
import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.utils.CommonUtil;

import dravidor.client.android.library.media.R;

public final class PlayerView extends AbsPlayerView{
    private RelativeLayout surfaceContainer, thumbContainer;
    private LinearLayout bottomLayout;
    private ImageView startButton, playButton, fullscreenButton;
    private SeekBar progressSeekBar;
    private TextView currentTextView, totalTextView;
    private ProgressBar loadingProgressbar, playProgressBar;

    /**
     * Activity whose window and content frame the fullscreen and float modes change; it is null
     * while another view holds the player, which makes the start button do nothing.
     */
    private Activity mActivity;

    private YCPlayerViewCallback mYCPlayerViewCallback;

    /**
     * Player shown by this view, set only through setup; it is null while a fullscreen or float
     * view holds it, which is why the handlers below check it for null first.
     */
    private IYCPlayer mYCPlayer;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on the seek bar; while true the
     * bottom bar is not faded out and polled progress does not move the thumb the user is
     * dragging.
     */
    private boolean mTouchingProgressBar = false;

    /**是否显示底部条*/
    private boolean mShowToolsBar = false;

    /**
     * -1 means fullScreen has saved no flags; quitFullScreen then falls back to
     * SYSTEM_UI_FLAG_VISIBLE and sets this back to -1.
     */
    private int mLastWindowsSystemUiVisibility = -1;

    /**
     * Records whether fullScreen found the action bar showing, so quitFullScreen can show or hide
     * it again to match.
     */
    private boolean mLastActionBarShowing = false;

    /**
     * Posted 200 ms after playback starts so the thumbnail covers the surface a little longer;
     * resetUI removes it if still pending.
     */
    private Runnable mHideThumbRunnable = new Runnable() {
        @Override
        public void run() {
            thumbContainer.setVisibility(INVISIBLE);
        }
    };

    /**
     * Fades the bottom bar out. The player, touch and visibility checks are repeated here because
     * they can change between posting and running; when the fade ends, the bar goes invisible and
     * the thin progress bar takes its place.
     */
    private Runnable mOutToolsBarAnimRunnable = new Runnable() {
        @Override public void run() {
            if(null == mYCPlayer) { return; }
            if(!mTouchingProgressBar && bottomLayout.getVisibility() == VISIBLE) {
                ObjectAnimator outAnimator = ObjectAnimator.ofFloat(bottomLayout, "alpha", 1.0f, 0.0f);
                outAnimator.addListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animator) {}

                    @Override public void onAnimationCancel(Animator animator) {}

                    @Override public void onAnimationRepeat(Animator animator) {}

                    @Override public void onAnimationEnd(Animator animator) {
                        bottomLayout.setVisibility(INVISIBLE);
                        playProgressBar.setVisibility(VISIBLE);
                    }
                });
                outAnimator.start();
            }
        }
    };

    /**
     * Progress polling loop, started by onStartPlaying and cancelled by resetUI.
     */
    private Runnable mUpdateProgressThumbRunnable = new Runnable() {
        @Override public void run() {
            if(null == mYCPlayer) { return; }
            // For a path starting with "http", -1 leaves the secondary progress for
            // onBufferingUpdate to set; for any other path the buffer is shown as full at 100.
            if(mYCPlayer.getVideoModel().getPath().startsWith("http")) {
                updateProgress(-1);
            }else {
                updateProgress(100);
            }
            if(mYCPlayer.isPlaying()) {
                // Reposts itself only while playing, so a pause ends the loop and the next
                // onStartPlaying starts it again.
                progressSeekBar.postDelayed(this, 36);
            }
        }
    };

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayout() {
        return R.layout.player_view_layout;
    }

    @Override
    protected void initView() {
        surfaceContainer = findViewById(R.id.surface_container);
        thumbContainer = findViewById(R.id.thumb_container);
        bottomLayout = findViewById(R.id.layout_bottom);
        startButton = findViewById(R.id.start);
        playButton = findViewById(R.id.play);
        fullscreenButton = findViewById(R.id.fullscreen);
        progressSeekBar = findViewById(R.id.progress);
        currentTextView = findViewById(R.id.current);
        totalTextView = findViewById(R.id.total);
        loadingProgressbar = findViewById(R.id.loading_progressbar);
        playProgressBar = findViewById(R.id.bottom_progressbar);

        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three references are needed because preStart calls the callback without a
                // null check of its own.
                if (null == mActivity
                        || null == mYCPlayerViewCallback
                        || null == mYCPlayer) {
                    return;
                }
                preStart();
            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == mYCPlayer) {
                    return;
                }
                // Toggles play state; the listener callbacks then switch the button image.
                if (mYCPlayer.isPlaying()) {
                    mYCPlayer.pause();
                } else {
                    mYCPlayer.start(null);
                }
            }
        });
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFullScreenVideo();
            }
        });
        // Returns false so the seek bar still handles the touch itself; this listener only tracks
        // whether a drag is in progress.
        progressSeekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mTouchingProgressBar = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mTouchingProgressBar = false;
                        // Once the finger lifts, the bar is scheduled to fade out 3 seconds later.
                        outToolsBarAnim(3000);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        progressSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //没有准备好时不能seekTo
                if(null != mYCPlayer && mYCPlayer.isPrepared()) {
                    // Maps the 0 to 100 seek bar value to milliseconds, for example progress 50
                    // with a 60000 ms duration gives 50 * 60000 / 100 = 30000.
                    int duration = (int) mYCPlayer.getDuration();
                    int seekTime = seekBar.getProgress() * duration / 100;
                    mYCPlayer.seekTo(seekTime);
                }
            }
        });
    }

    @Override
    protected ViewGroup getSurfaceContainer() {
        return surfaceContainer;
    }

    /**
     * Toggles the bottom bar: if hidden it fades in, swapping out the thin progress bar as the
     * fade starts; if already visible it schedules an immediate fade out. Nothing happens before
     * the player is prepared.
     */
    private void inToolsBarAnim() {
        if (mShowToolsBar) {
            if (bottomLayout.getVisibility() != VISIBLE) {
                ObjectAnimator inAnimator = ObjectAnimator.ofFloat(bottomLayout, "alpha", 0.0f, 1.0f);
                inAnimator.addListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animator) {
                        bottomLayout.setVisibility(VISIBLE);
                        playProgressBar.setVisibility(INVISIBLE);
                    }
                    @Override public void onAnimationCancel(Animator animator) {}
                    @Override public void onAnimationRepeat(Animator animator) {}
                    @Override public void onAnimationEnd(Animator animator) { }
                });
                inAnimator.start();
            }else {
                outToolsBarAnim(0);
            }
        }
    }

    /**
     * Removing the pending runnable before posting keeps a single fade-out scheduled, so each new
     * touch restarts the delay instead of stacking fades.
     */
    private void outToolsBarAnim(int delayMills) {
        if(mShowToolsBar && !mTouchingProgressBar && bottomLayout.getVisibility() == VISIBLE) {
            bottomLayout.removeCallbacks(mOutToolsBarAnimRunnable);
            bottomLayout.postDelayed(mOutToolsBarAnimRunnable, delayMills);
        }
    }

    /**
     * Resolves the activity with CommonUtil.scanForActivity and returns its android.R.id.content
     * frame, where the overlays are added.
     */
    private ViewGroup getViewGroup(Activity activity) {
        Activity activity2 = CommonUtil.scanForActivity(activity);
        ViewGroup vp = (ViewGroup) activity2.findViewById(android.R.id.content);
        return vp;
    }

    /**
     * Removes the parent of the found view, not the view itself, because each overlay is wrapped
     * in its own FrameLayout before being added.
     */
    private void removePlayView(ViewGroup vp, int viewId) {
        View old = vp.findViewById(viewId);
        if(null != old && null != old.getParent()) {
            vp.removeView((ViewGroup) old.getParent());
        }
    }

    private View findPlayView(ViewGroup vp, int viewId) {
        View ret = vp.findViewById(viewId);
        if(null != ret) { return ret; }
        return null;
    }

    /**
     * Moves playback into a FullScreenPlayerView covering the content frame. The window goes
     * fullscreen and landscape first, any earlier overlay with the same id is removed, and the new
     * view receives the same player. Exceptions are only printed, so a failure can leave the
     * window changed without the overlay.
     */
    public void showFullScreenVideo() {
        try {
            if(null == mYCPlayer) { return; }
            if(null != mActivity) {
                Activity activity = mActivity;
                fullScreen(activity);
                ViewGroup vp = getViewGroup(activity);
                removePlayView(vp, R.id.fullscreen_video_player_view_id);
                FullScreenPlayerView fullScreenPlayerView = new FullScreenPlayerView(activity);
                fullScreenPlayerView.setId(R.id.fullscreen_video_player_view_id);
                FrameLayout rootView = new FrameLayout(activity);
                rootView.addView(fullScreenPlayerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                vp.addView(rootView, lp);

                // The references are copied into locals because setup(null, null, null) just below
                // nulls the fields; the quit callback uses these locals to restore this view.
                IYCPlayer oldYCPlayer = mYCPlayer;
                Activity oldActivity = mActivity;
                YCPlayerViewCallback oldYCPlayerViewCallback = mYCPlayerViewCallback;
                oldYCPlayer.clearYCPlayCallback();
                this.setup(null, null, null);
                fullScreenPlayerView.setup(activity, oldYCPlayer, new FullScreenPlayerView.YCPlayerViewCallback() {
                    @Override
                    public void onClickQuitFullScreen(boolean playing) {
                        // playing is passed as the auto flag, so if the fullscreen view was
                        // playing, setup clicks start here, re-registering the listener and adding
                        // a new texture view.
                        PlayerView.this.setup(oldActivity, playing, oldYCPlayer, oldYCPlayerViewCallback);
                        ViewGroup vp = getViewGroup(PlayerView.this.mActivity);
                        removePlayView(vp, R.id.fullscreen_video_player_view_id);
                        // Runs after setup, so PlayerView.this.mActivity is the restored activity
                        // again.
                        quitFullScreen(PlayerView.this.mActivity);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a FloatPlayerView of size point in the bottom-right corner of the screen, only while
     * playing, and hands it the player the same way fullscreen does. For a 1080 by 1920 screen and
     * a 480 by 270 point, left is 600 and top is 1650, less the action bar and status bar heights
     * when those flags are set.
     */
    public void showFloatVideo(Point point, boolean hasActionBar, boolean hasStatusBar) {
        try {
            if(null == mYCPlayer || !mYCPlayer.isPlaying()) { return; }
            if(null != mActivity) {
                Activity activity = mActivity;
                ViewGroup vp = getViewGroup(activity);
                // Removes any earlier float overlay so only one view carries this id.
                removePlayView(vp, R.id.float_video_player_view_id);
                FloatPlayerView floatPlayerView = new FloatPlayerView(activity);
                floatPlayerView.setId(R.id.float_video_player_view_id);
                // The wrapper fills the content frame, and the margins on the inner view place it
                // in the corner.
                final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                FrameLayout rootView = new FrameLayout(activity);
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(point.x, point.y);
                int left = ScreenUtils.getScreenWidth(getContext()) - point.x;
                int top1 = ScreenUtils.getScreenHeight(getContext()) - point.y;
                if(hasActionBar) { top1 -= CommonUtil.getActionBarHeight(activity); }
                if(hasStatusBar) { top1 -= CommonUtil.getStatusBarHeight(activity); }
                flp.setMargins(left, top1, 0, 0);
                rootView.addView(floatPlayerView, flp);
                vp.addView(rootView, lp);

                // The player is paused before the hand-off; the close callback's playing value
                // then decides whether this view starts again.
                if(null != mYCPlayer && mYCPlayer.isPlaying()) { mYCPlayer.pause(); }

                IYCPlayer oldYCPlayer = mYCPlayer;
                Activity oldActivity = mActivity;
                YCPlayerViewCallback oldYCPlayerViewCallback = mYCPlayerViewCallback;
                oldYCPlayer.clearYCPlayCallback();
                this.setup(null, null, null);
                floatPlayerView.setup(activity, oldYCPlayer, new FloatPlayerView.YCPlayerViewCallback() {
                    @Override
                    public void onClickClose(boolean playing) {
                        // As with fullscreen, playing becomes the auto flag of setup, so a view
                        // that was playing resumes here with a fresh texture view.
                        PlayerView.this.setup(oldActivity, playing, oldYCPlayer, oldYCPlayerViewCallback);
                        ViewGroup vp = getViewGroup(PlayerView.this.mActivity);
                        removePlayView(vp, R.id.float_video_player_view_id);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below Jelly Bean only the window fullscreen flag is set; from Jelly Bean on the current
     * system UI flags and the action bar state are saved before being hidden, so quitFullScreen
     * can restore them.
     */
    private void fullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = activity.getWindow().getDecorView();
            // Saved before setSystemUiVisibility replaces the flags, otherwise the earlier value
            // would be lost.
            mLastWindowsSystemUiVisibility = decorView.getSystemUiVisibility();
            //隐藏状态栏
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            ActionBar actionBar = activity.getActionBar();
            if(null != actionBar) {
                if(actionBar.isShowing()) {
                    mLastActionBarShowing = true;
                    actionBar.hide();
                }else {
                    mLastActionBarShowing = false;
                }
            }
        }
        // Orientation is forced to landscape on every API level.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Reverses fullScreen, then clears the saved state so a later fullscreen starts fresh.
     * Orientation is always set to portrait, not to whatever it was before.
     */
    private void quitFullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            //恢复状态栏和导航栏
            activity.getWindow().getDecorView().setSystemUiVisibility(mLastWindowsSystemUiVisibility != -1 ? mLastWindowsSystemUiVisibility : View.SYSTEM_UI_FLAG_VISIBLE);
            ActionBar actionBar = activity.getActionBar();
            if(null != actionBar) {
                if(mLastActionBarShowing) {
                    actionBar.show();
                }else {
                    actionBar.hide();
                }
            }
            mLastWindowsSystemUiVisibility = -1;
            mLastActionBarShowing = false;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Pauses when the window stops being visible, for example when another activity covers it,
        // so audio does not keep playing unseen.
        if(visibility != VISIBLE && null != mYCPlayer && mYCPlayer.isPlaying()) {
            mYCPlayer.pause();
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Also pauses when the screen turns off.
        if(screenState == SCREEN_STATE_OFF && null != mYCPlayer && mYCPlayer.isPlaying()) {
            mYCPlayer.pause();
        }
    }

    /**
     * Precondition: mYCPlayerViewCallback is non-null, which both callers check. The callback can
     * veto the path; otherwise the listener is registered and a texture view is added.
     */
    private void preStart() {
        if(null != mYCPlayer && mYCPlayerViewCallback.canPlay(mYCPlayer.getPath())) {
            mYCPlayer.addYCPlayCallback(mYCPlayListener);
            addTextureView(mYCPlayer);
        }
    }

    /**
     * Creates a new texture view on each start, connected to the player through
     * TextureViewListener. Its touch callbacks toggle the bottom bar or schedule it to fade out
     * after 3 seconds.
     */
    private void addTextureView(IYCPlayer yc) {
        YCTextureView textureView = new YCTextureView(getContext());
        textureView.setSurfaceTextureListener(new TextureViewListener(yc));
        textureView.setDisplayerViewTouchCallback(new SampleYCTextureViewViewTouchListener() {
            @Override
            public void onShowInToolsBarAnim() {
                super.onShowInToolsBarAnim();
                inToolsBarAnim();
            }

            @Override
            public void onShowOutToolsBarAnim() {
                super.onShowOutToolsBarAnim();
                outToolsBarAnim(3000);
            }
        });
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        surfaceContainer.addView(textureView, layoutParams);
    }

    public void setup(Activity activity, IYCPlayer yc, YCPlayerViewCallback callback) {
        // Same as the four-argument setup with auto false, so nothing starts automatically.
        setup(activity, false, yc, callback);
    }

    /**
     * Resets every control to its idle state before storing the new references, so a view handed
     * back after fullscreen or float starts clean. Passing nulls only resets the view and leaves
     * start inert.
     */
    public void setup(Activity activity, boolean auto, IYCPlayer yc, YCPlayerViewCallback callback) {
        // Drops the previous texture view and thumbnail so they are not stacked when setup is
        // called again.
        surfaceContainer.removeAllViews();
        thumbContainer.removeAllViews();
        thumbContainer.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
        loadingProgressbar.setVisibility(INVISIBLE);
        bottomLayout.setVisibility(INVISIBLE);
        playProgressBar.setVisibility(INVISIBLE);
        mShowToolsBar = false;

        this.mActivity = activity;
        this.mYCPlayerViewCallback = callback;
        this.mYCPlayer = yc;

        // Thumbnail and auto start only apply when all three references are present.
        if(null != mActivity && null != mYCPlayerViewCallback && null != mYCPlayer) {
            View thumbView = mYCPlayerViewCallback.getThumbView();
            if(null != thumbView) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                thumbContainer.addView(thumbView, layoutParams);
            }
            // performClick goes through the start button's guard and preStart, so canPlay can
            // still refuse.
            if(auto) { startButton.performClick(); }
        }
    }

    /**
     * Starts from code with the same checks as the start button, but without a click.
     */
    public void startPlay() {
        if(null != mYCPlayerViewCallback && null != mActivity && null != mYCPlayer) {
            preStart();
        }
    }

    public void stopPlay() {
        // stopAndRelease is called only while preparing or playing; idle or paused players are
        // left as they are.
        if(isPreparing() || isPlaying()) { mYCPlayer.stopAndRelease(); }
    }

    public boolean isPreparing() {
        return null != mYCPlayer && mYCPlayer.isPreparing();
    }

    public boolean isPlaying() {
        return null != mYCPlayer && mYCPlayer.isPlaying();
    }

    /**
     * Returns the view to its idle state when playback stops, fails or completes. The work is
     * posted so it runs on the UI thread, and it cancels the pending thumb-hide and
     * progress-polling runnables so they cannot undo the reset.
     */
    private void resetUI() {
        post(new Runnable() {
            @Override public void run() {
                surfaceContainer.removeAllViews();
                startButton.setVisibility(VISIBLE);
                loadingProgressbar.setVisibility(INVISIBLE);
                thumbContainer.removeCallbacks(mHideThumbRunnable);
                thumbContainer.setVisibility(VISIBLE);
                playProgressBar.setVisibility(INVISIBLE);
                progressSeekBar.removeCallbacks(mUpdateProgressThumbRunnable);
                bottomLayout.setVisibility(INVISIBLE);

                setKeepScreenOn(false);
                mShowToolsBar = false;
            }
        });
    }

    /**
     * Converts the position into a percentage, for example 30000 ms of 120000 ms gives 25. A
     * duration of 0 is replaced by 1 only to avoid dividing by zero.
     */
    private void updateProgress(int secondaryProgress) {
        if(null == mYCPlayer) { return; }
        long currentPosition = mYCPlayer.getCurrentPosition();
        long duration = mYCPlayer.getDuration();
        setProgressAndTime((int) (currentPosition * 100 / (duration == 0 ? 1 : duration)), secondaryProgress, (int) currentPosition, (int) duration);
    }

    /**
     * Negative values mean leave this part unchanged. The primary progress is skipped while the
     * user drags, and both bars are written only when the value differs from the seek bar's
     * current one.
     */
    private void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        if (!mTouchingProgressBar && progress >= 0) {
            if (progress != progressSeekBar.getProgress()) {
                progressSeekBar.setProgress(progress);
                playProgressBar.setProgress(progress);
            }
        }
        // Buffering above 94 is shown as complete, so 95 becomes 100.
        if(secProgress > 94) { secProgress = 100; }
        if (secProgress >= 0) {
            if (secProgress != progressSeekBar.getSecondaryProgress()) {
                progressSeekBar.setSecondaryProgress(secProgress);
                playProgressBar.setSecondaryProgress(secProgress);
            }
        }
        if(currentTime >= 0) {
            String timeString = CommonUtil.stringForTime(currentTime);
            currentTextView.setText(timeString);
        }
        if(totalTime >= 0) {
            String timeString = CommonUtil.stringForTime(totalTime);
            totalTextView.setText(timeString);
        }
    }

    /**
     * Supplied by the host through setup: canPlay can refuse a path before anything starts, and
     * getThumbView gives the view shown in the thumb container until playback begins.
     */
    public interface YCPlayerViewCallback {
        boolean canPlay(String path);
        View getThumbView();
    }

    /**
     * Registered on the player by preStart; its callbacks move the controls between the loading,
     * prepared, playing, paused and reset states.
     */
    private YCPlayListener mYCPlayListener = new YCPlayListener() {
        @Override
        public void onVideoModelError(AbsPlayer player) {
            resetUI();
        }

        @Override
        public void onStartPrepare(AbsPlayer player) {
            // While preparing, only the spinner shows, and the tools bar is disabled until
            // onPrepared.
            loadingProgressbar.setVisibility(VISIBLE);
            startButton.setVisibility(INVISIBLE);
            bottomLayout.setVisibility(INVISIBLE);
            mShowToolsBar = false;
        }

        @Override
        public void onPrepared(AbsPlayer player) {
            // -1 leaves the secondary progress alone; this fills in the duration label and
            // position as soon as they are known.
            updateProgress(-1);
            playButton.setImageResource(R.drawable.video_click_play);
            mShowToolsBar = true;
        }

        @Override
        public void onPrepareError(AbsPlayer player, Exception ex) {
            resetUI();
        }

        @Override
        public void onVideoSizeChanged(AbsPlayer player, int w, int h) {
            scaleVideoSize(w, h);
        }

        @Override public void onStartSeek(AbsPlayer player) {}

        @Override
        public void onSeekComplete(AbsPlayer player) {
        }

        @Override
        public void onInfo(int what, int extra) {
            // 10001：视频旋转角度变化
            if(what == 10001) {
                // extra is passed to setVideoRotation as the new rotation.
                setVideoRotation(extra);
            }
        }

        @Override
        public void onBufferingUpdate(AbsPlayer player, int percent) {
            // The buffering percent is shown as secondary progress, with values above 94 shown as
            // 100.
            updateProgress(percent);
        }

        @Override
        public void onStartPlaying(AbsPlayer player) {
            // Scales to the player's current video size, since onVideoSizeChanged may have fired
            // before playback started.
            scaleVideoSize(player.getVideoWidth(), player.getVideoHeight());
            setKeepScreenOn(true);
            thumbContainer.postDelayed(mHideThumbRunnable, 200);
            // Progress polling starts 800 ms after playback starts and then continues by reposting
            // itself.
            progressSeekBar.postDelayed(mUpdateProgressThumbRunnable, 800);
            playButton.setImageResource(R.drawable.video_click_pause);
            playProgressBar.setVisibility(VISIBLE);
            loadingProgressbar.setVisibility(INVISIBLE);
        }

        @Override
        public void onPausePlaying(AbsPlayer player) {
            // Polling stops by itself once isPlaying is false; only the screen-on flag and the
            // button image change here.
            setKeepScreenOn(false);
            playButton.setImageResource(R.drawable.video_click_play);
        }

        @Override
        public void onStopPlaying(AbsPlayer player) {
            resetUI();
        }

        @Override
        public void onPlayError(AbsPlayer player, int what, int extra) {
            resetUI();
        }

        @Override
        public void onCompletion(AbsPlayer player) {
            // Completion is treated like a stop: the view returns to the thumbnail and start
            // button.
            resetUI();
        }
    };
}

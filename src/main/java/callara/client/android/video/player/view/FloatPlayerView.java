/*
 * A small floating player with a close button, bound to a player through setup. setup registers a
 * listener on the player and adds a fresh texture view; calling it with nulls unbinds the view.
 * The listener scales and rotates the surface and keeps the screen on while video plays. On
 * errors, stop or completion it posts a click on the close button. A click pauses a playing player
 * and otherwise closes. Closing unbinds and tells the callback whether playback was running.
 */
package callara.client.android.video.player.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;

import dravidor.client.android.library.media.R;

final class FloatPlayerView extends AbsPlayerView {
    private RelativeLayout surfaceContainer;
    private ImageView closeButton;
    private IYCPlayer mYCPlayer;
    private YCPlayerViewCallback mYCPlayerViewCallback;
    private Activity mActivity;
    /**
     * Passed to onClickClose. A click sets it from the player state, and hiding the window or
     * turning the screen off clears it, so a close that follows such a pause reports false.
     */
    private boolean isPlaying;
    private YCPlayListener mYCPlayListener = new YCPlayListener() {

        @Override
        public void onStartPrepare(AbsPlayer adapter) {

        }

        @Override
        public void onPrepared(AbsPlayer adapter) {

        }

        @Override
        public void onVideoModelError(AbsPlayer adapter) {
            closeWindow();
        }

        @Override
        public void onPrepareError(AbsPlayer adapter, Exception e) {
            closeWindow();
        }

        @Override
        public void onBufferingUpdate(AbsPlayer adapter, int percent) {

        }

        @Override
        public void onSeekComplete(AbsPlayer adapter) {

        }

        @Override
        public void onVideoSizeChanged(AbsPlayer adapter, int width, int height) {
            scaleVideoSize(width, height);
        }

        @Override
        public void onInfo(int what, int extra) {
            // 10001: video rotation changed, extra holds the angle
            if (what == 10001) {
                setVideoRotation(extra);
            }
        }

        @Override
        public void onStartSeek(AbsPlayer adapter) {

        }

        @Override
        public void onStartPlaying(AbsPlayer adapter) {
            // Rescales with the player's current size when playback begins, because the size event
            // may have come before the surface was ready.
            scaleVideoSize(adapter.getVideoWidth(), adapter.getVideoHeight());
            setKeepScreenOn(true);
        }

        @Override
        public void onPausePlaying(AbsPlayer adapter) {
            // A pause closes the view at once rather than through a posted click, so pausing from
            // the close button ends in close as well.
            setKeepScreenOn(false);
            close();
        }

        @Override
        public void onStopPlaying(AbsPlayer adapter) {
            setKeepScreenOn(false);
            closeWindow();
        }

        @Override
        public void onPlayError(AbsPlayer adapter, int what, int extra) {
            setKeepScreenOn(false);
            closeWindow();
        }

        @Override
        public void onCompletion(AbsPlayer adapter) {
            setKeepScreenOn(false);
            closeWindow();
        }

    };

    public FloatPlayerView(Context context) {
        super(context);
    }

    public FloatPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FloatPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayout() {
        return R.layout.float_player_view_layout;
    }

    @Override
    protected void initView() {
        surfaceContainer = (RelativeLayout) findViewById(R.id.surface_container);
        closeButton = (ImageView) findViewById(R.id.float_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no player bound, as after close, clicks are ignored.
                if (mYCPlayer == null) {
                    return;
                }
                // While playing, the click only pauses; close then comes from onPausePlaying if
                // the player reports the pause.
                isPlaying = mYCPlayer.isPlaying();
                if (isPlaying) {
                    mYCPlayer.pause();
                } else {
                    close();
                }
            }
        });
    }

    private void close() {
        // Keeps the callback in a local, because setup(null, null, null) clears the field before
        // the callback is told.
        YCPlayerViewCallback callback = mYCPlayerViewCallback;
        setup(null, null, null);
        if (callback != null) {
            callback.onClickClose(isPlaying);
        }
    }

    @Override
    protected ViewGroup getSurfaceContainer() {
        return surfaceContainer;
    }

    private void addTextureView() {
        YCTextureView textureView = new YCTextureView(getContext());
        // Surface events go to a listener built with the player bound at this moment.
        textureView.setSurfaceTextureListener(new TextureViewListener(mYCPlayer));
        surfaceContainer.addView(textureView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any state other than VISIBLE, whether INVISIBLE or GONE, pauses a playing player.
        if (visibility != View.VISIBLE) {
            isPlaying = false;
            if (mYCPlayer != null) {
                if (mYCPlayer.isPlaying()) {
                    mYCPlayer.pause();
                }
            }
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (screenState == View.SCREEN_STATE_OFF) {
            isPlaying = false;
            if (mYCPlayer != null) {
                if (mYCPlayer.isPlaying()) {
                    mYCPlayer.pause();
                }
            }
        }
    }

    /**
     * Posting lets the listener callback return before closing. Going through performClick reuses
     * the pause-or-close path of a real tap.
     */
    private void closeWindow() {
        post(new Runnable() {
            @Override
            public void run() {
                closeButton.performClick();
            }
        });
    }

    public void setup(Activity activity, IYCPlayer ycPlayer, YCPlayerViewCallback playerViewCallback) {
        // Clears the old texture view and unhooks the listener from the old player before the new
        // references are stored.
        surfaceContainer.removeAllViews();
        if (mYCPlayer != null) {
            mYCPlayer.removeYCPlayCallback(mYCPlayListener);
        }
        mActivity = activity;
        mYCPlayer = ycPlayer;
        mYCPlayerViewCallback = playerViewCallback;
        // All three must be non-null. Otherwise the view stays empty and unregistered, which is
        // how close unbinds it.
        if (mActivity != null && mYCPlayer != null && mYCPlayerViewCallback != null) {
            mYCPlayer.addYCPlayCallback(mYCPlayListener);
            addTextureView();
        }
    }

    public interface YCPlayerViewCallback {
        void onClickClose(boolean playing);
    }

}

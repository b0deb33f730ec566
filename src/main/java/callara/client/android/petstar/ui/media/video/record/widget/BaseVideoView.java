/*
 * Plays one video from a URI on this TextureView's surface through an Android MediaPlayer. Opening
 * needs both a URI and a live surface, so setVideoURI and onSurfaceTextureAvailable each call
 * openVideo, and whichever of them runs second builds the player. Any open first releases the old
 * player. Preparation is asynchronous: start before preparation only sets mStartWhenPrepared, and
 * the prepared listener starts playback then. Losing the surface releases the player, and resume
 * opens again from the stored URI. VideoViewCallback and the overridable onVideoSizeChanged report
 * each step.
 */
package callara.client.android.petstar.ui.media.video.record.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * A TextureView playing one video with a MediaPlayer: setVideoURI prepares it once the surface is
 * there, and VideoViewCallback hears about preparing, starting, pausing and buffering.
 */
public class BaseVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private Uri mUri;
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    /**
     * True only from onPrepared until the next release; start, pause, seekTo and isPlaying check
     * it so that no player call is made before preparation has finished.
     */
    private boolean mPrepared;
    /**
     * A start asked for before the player was ready. The prepared listener acts on it; a real
     * start and any pause clear it.
     */
    private boolean mStartWhenPrepared;
    private VideoViewCallback mVideoViewCallback;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;

    public BaseVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        mVideoViewCallback = callback;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        openVideo();
    }

    /**
     * Called with the video's size once it is known.
     */
    protected void onVideoSizeChanged(int videoWidth, int videoHeight) {
    }

    private void openVideo() {
        // With one piece missing nothing happens yet; the other setter calls again once its piece
        // arrives.
        if (mUri == null || mSurface == null) {
            return;
        }
        // Drops any player from an earlier URI or surface, so only one player ever draws on the
        // surface.
        release();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Set before the callback and before start(), so that a start() from either
                    // place passes the prepared check.
                    mPrepared = true;
                    // The size is reported here as well as through the size listener below, so a
                    // subclass has it from preparation on.
                    onVideoSizeChanged(mp.getVideoWidth(), mp.getVideoHeight());
                    if (mVideoViewCallback != null) {
                        mVideoViewCallback.onPrepared(mp);
                    }
                    // For example, setVideoURI followed at once by start(): that start only set
                    // the flag, and playback begins here.
                    if (mStartWhenPrepared) {
                        start();
                    }
                }
            });
            mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    BaseVideoView.this.onVideoSizeChanged(width, height);
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(mp);
                    }
                }
            });
            mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (mVideoViewCallback != null) {
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            mVideoViewCallback.onBufferingStart(mp);
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            mVideoViewCallback.onBufferingEnd(mp);
                        }
                    }
                    // Returning false reports the info as not handled; only buffering start and
                    // end reach the callback.
                    return false;
                }
            });
            mMediaPlayer.setDataSource(getContext(), mUri);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Returns at once; the prepared listener above continues the work.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any failure in setup drops the half-built player, leaving mMediaPlayer null so that
            // a later resume tries again.
            e.printStackTrace();
            release();
        }
    }

    public void start() {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.start();
            mStartWhenPrepared = false;
            if (mVideoViewCallback != null) {
                mVideoViewCallback.onStart(mMediaPlayer);
            }
        } else {
            // No player or not yet prepared: the request waits for onPrepared, or for a later open
            // if no player exists yet.
            mStartWhenPrepared = true;
        }
    }

    public void pause() {
        // Cleared first, so a pause that comes before preparation also cancels a pending start.
        mStartWhenPrepared = false;
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            if (mVideoViewCallback != null) {
                mVideoViewCallback.onPause(mMediaPlayer);
            }
        }
    }

    /**
     * Opens the video again if it was let go (the surface went away), else leaves it as it is.
     */
    public void resume() {
        // The player is null after the surface went away or after a failed open; openVideo still
        // does nothing until a surface exists.
        if (mMediaPlayer == null) {
            openVideo();
        }
    }

    /**
     * Milliseconds.
     */
    public void seekTo(int msec) {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Cleared even when there was no player, so the checks in start and seekTo stay false.
        mPrepared = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The Surface wrapper is kept for every later open and is released when the texture is
        // destroyed.
        mSurface = new Surface(surface);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        release();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullScreen);

        void onPrepared(MediaPlayer mp);

        void onPause(MediaPlayer mp);

        void onStart(MediaPlayer mp);

        void onBufferingStart(MediaPlayer mp);

        void onBufferingEnd(MediaPlayer mp);
    }
}

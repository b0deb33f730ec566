/*
 * Runs one media player through a small status machine, while subclasses supply the player
 * instance, its data source and its options. start either resumes a paused player or builds a new
 * one, wires its callbacks and prepares it asynchronously. The prepared callback then plays or
 * pauses according to mTargetStatus, which pause can change while preparation is still running.
 * Errors, completion, stopAndRelease and failed starts all tear down through
 * stopAndReleaseMediaPlayer, which releases the player, the surface and audio focus and sets both
 * statuses back to Normal. Listener notifications iterate over a copy of the registered list.
 */
package callara.client.android.video.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import callara.client.android.video.player.model.VideoModel;
import callara.client.android.video.player.wrapper.IMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsPlayer<T extends IMediaPlayer> implements IYCPlayer {

    /**
     * Normal means no player is active, and Preparing covers the time between prepareAsync and
     * onPrepared. Playing and Pause apply once a prepared player is stored in mMediaPlayer.
     * mCurrentStatus is what the player is doing, and mTargetStatus is what onPrepared should do
     * next; it is reset to Normal once that state is reached.
     */
    enum Status {
        Normal,
        Preparing,
        Playing,
        Pause
    }

    /**
     * Created on the first add and set back to null by clearYCPlayCallback, so every notifier
     * checks it for null before copying it.
     */
    private List<YCPlayListener> mYCPlayListeners;
    /**
     * Size last reported by the player's size callback; it stays 0 until that callback fires and
     * is set back to 0 on release.
     */
    private int mCurrentVideoWidth = 0;
    private int mCurrentVideoHeight = 0;
    /**
     * volatile because the status getters read these fields without taking the lock that the
     * state-changing methods hold.
     */
    private volatile Status mCurrentStatus = Status.Normal;
    private volatile Status mTargetStatus = Status.Normal;

    private IMediaPlayer mMediaPlayer;
    /**
     * The player created by start while it is being prepared. It is handed over to mMediaPlayer in
     * onPrepared and released by stopAndReleaseMediaPlayer until then.
     */
    private IMediaPlayer mPreparingPlayer;
    private VideoModel mVideoModel;
    private Surface mSurface;

    private Window mWindow;
    private AudioManager mAudioManager;
    /**
     * Losing focus, whether for good or only for a while, pauses playback through pause. Regaining
     * focus does nothing, so playback is not resumed on its own.
     */
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // 永久丢失音频焦点，例如是被其他播放器抢去了焦点
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // 短暂性丢失焦点
                    pause();
                    break;
            }
        }
    };

    /**
     * Keeps the activity's window for brightness and takes the audio manager from the application
     * context for volume and focus.
     */
    public AbsPlayer(Activity activity) {
        mWindow = activity.getWindow();
        mAudioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Null is ignored, and a listener already in the list (by contains) is not added again, so
     * each listener gets one call per event.
     */
    @Override
    public synchronized void addYCPlayCallback(YCPlayListener cb) {
        if (cb == null) {
            return;
        }
        if (mYCPlayListeners == null) {
            mYCPlayListeners = new ArrayList<>();
        }
        if (!mYCPlayListeners.contains(cb)) {
            mYCPlayListeners.add(cb);
        }
    }

    @Override
    public synchronized void removeYCPlayCallback(YCPlayListener cb) {
        if (cb == null) {
            return;
        }
        if (mYCPlayListeners != null && mYCPlayListeners.contains(cb)) {
            mYCPlayListeners.remove(cb);
        }
    }

    @Override
    public synchronized void clearYCPlayCallback() {
        if (mYCPlayListeners != null) {
            mYCPlayListeners.clear();
            mYCPlayListeners = null;
        }
    }

    @Override
    public synchronized void start(Surface surface) {
        if (mCurrentStatus == Status.Preparing || mCurrentStatus == Status.Playing) {
            if (surface != null) {
                surface.release();
            }
            return;
        }

        if (mVideoModel == null) {
            stopAndReleaseMediaPlayer();
            callOnVideoModelError();
            return;
        }

        try {
            // Resume path: the paused player is reused and may get a new surface. onStartPrepare
            // and onPrepared are still sent, so listeners see the same sequence as after a fresh
            // prepare, and playMedia then clears mTargetStatus to Normal.
            if (mCurrentStatus == Status.Pause) {
                mTargetStatus = Status.Playing;
                if (surface != null) {
                    mSurface = surface;
                    mMediaPlayer.setSurface(surface);
                }
                callOnStartPrepare();
                callOnPrepared();
                playMedia();
            } else {
                callOnStartPrepare();
                // The new player is kept in mPreparingPlayer until onPrepared stores it. The data
                // source is set before the surface and options.
                T mp = newMediaPlayerInstance();
                mPreparingPlayer = mp;
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.setLooping(mVideoModel.isLooping());
                setDataSource(mp, mVideoModel);
                if (surface != null) {
                    mSurface = surface;
                    mp.setSurface(surface);
                }
                // setMute takes the volume from its argument and, through the model's mute flag,
                // also requests or abandons audio focus for this new player.
                setOption(mp, mVideoModel);
                setMute(mp, mVideoModel.isNeedMute());
                //设置保持屏幕
                mp.setScreenOnWhilePlaying(true);
                mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                        // Returning false leaves info events unhandled here.
                        return false;
                    }
                });
                mp.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
                        // Width and height are read back from the player rather than taken from
                        // the callback arguments, stored for getVideoWidth and getVideoHeight,
                        // then forwarded.
                        mCurrentVideoWidth = mp.getVideoWidth();
                        mCurrentVideoHeight = mp.getVideoHeight();
                        callOnVideoSizeChanged(mCurrentVideoWidth, mCurrentVideoHeight);
                    }
                });
                mp.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer mp) {
                        // A callback from a player that is no longer the one being prepared is
                        // dropped, for example one already released by stopAndReleaseMediaPlayer
                        // before a later start created another.
                        if (mp != mPreparingPlayer) {
                            return;
                        }
                        // A Playing target hands the player over and plays it. A Pause target, set
                        // by pause during preparation, hands it over and pauses it. Any other
                        // target means nothing wants the result any more, so the player is
                        // released.
                        if (mTargetStatus == Status.Playing) {
                            mMediaPlayer = mp;
                            mPreparingPlayer = null;
                            callOnPrepared();
                            playMedia();
                        } else if (mTargetStatus == Status.Pause) {
                            mMediaPlayer = mp;
                            mPreparingPlayer = null;
                            callOnPrepared();
                            pauseMedia();
                        } else {
                            stopAndReleaseMediaPlayer();
                        }
                    }
                });
                mp.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                        callOnBufferingUpdate(percent);
                    }
                });
                mp.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(IMediaPlayer mp) {
                        callOnSeekComplete();
                    }
                });
                mp.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IMediaPlayer mp) {
                        // The player is released before listeners hear of completion, so they see
                        // status Normal, and the next start builds a new player.
                        stopAndReleaseMediaPlayer();
                        callOnCompletion();
                    }
                });
                mp.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IMediaPlayer mp, int what, int extra) {
                        // On error the player is released first, then the player's what and extra
                        // codes are passed to onPlayError.
                        stopAndReleaseMediaPlayer();
                        callOnPlayError(what, extra);
                        return false;
                    }
                });

                // Statuses are set just before prepareAsync, so a pause during preparation only
                // moves mTargetStatus to Pause and onPrepared applies it.
                mCurrentStatus = Status.Preparing;
                mTargetStatus = Status.Playing;
                mp.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopAndReleaseMediaPlayer();
            callOnPrepareError(e);
        }
    }

    /**
     * Needs mMediaPlayer and mVideoModel to be set. The mute state is applied from the model
     * again, which also requests audio focus when the model is not muted, before starting. On
     * success the status becomes Playing and the target is cleared; on failure the player is torn
     * down and onPrepareError is reported.
     */
    private synchronized void playMedia() {
        setMute(mVideoModel.isNeedMute());
        try {
            mMediaPlayer.start();
            mCurrentStatus = Status.Playing;
            mTargetStatus = Status.Normal;
            callOnStartPlaying();
        } catch (Exception e) {
            e.printStackTrace();
            stopAndReleaseMediaPlayer();
            callOnPrepareError(e);
        }
    }

    @Override
    public synchronized void pause() {
        if (mCurrentStatus == Status.Preparing) {
            mTargetStatus = Status.Pause;
        } else if (mCurrentStatus == Status.Playing) {
            pauseMedia();
        }
    }

    /**
     * Pausing and abandoning focus each sit in their own try, so a failure in one skips neither
     * the other nor the status update, and onPausePlaying is always sent.
     */
    private synchronized void pauseMedia() {
        try {
            mMediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCurrentStatus = Status.Pause;
        mTargetStatus = Status.Normal;
        callOnPausePlaying();
    }

    @Override
    public synchronized void stopAndRelease() {
        if (mCurrentStatus == Status.Preparing || mCurrentStatus == Status.Playing || mCurrentStatus == Status.Pause) {
            stopAndReleaseMediaPlayer();
            callOnStopPlaying();
        }
    }

    /**
     * Works on either the stored player or one still preparing: if none is stored, the preparing
     * one is taken over so that it gets released too. Callbacks are detached first, and each step
     * has its own try, so one failure does not stop the rest. Afterwards the size and both
     * statuses are back to their initial values.
     */
    private synchronized void stopAndReleaseMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = mPreparingPlayer;
        }
        mPreparingPlayer = null;
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setDisplay(null);
                mMediaPlayer.setOnBufferingUpdateListener(null);
                mMediaPlayer.setOnPreparedListener(null);
                mMediaPlayer.setOnCompletionListener(null);
                mMediaPlayer.setOnErrorListener(null);
                mMediaPlayer.setOnInfoListener(null);
                mMediaPlayer.setOnSeekCompleteListener(null);
                mMediaPlayer.setOnVideoSizeChangedListener(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mMediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mMediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mMediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaPlayer = null;
        }
        try {
            if (mSurface != null) {
                mSurface.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCurrentVideoWidth = 0;
        mCurrentVideoHeight = 0;
        mCurrentStatus = Status.Normal;
        mTargetStatus = Status.Normal;
    }

    @Override
    public synchronized void seekTo(long time) {
        if (mCurrentStatus == Status.Playing || mCurrentStatus == Status.Pause) {
            callOnStartSeek();
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(time);
            }
        }
    }

    @Override
    public void setVideoModel(VideoModel videoModel) {
        if (videoModel != null && videoModel.getPath() != null) {
            mVideoModel = videoModel;
        } else {
            mVideoModel = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return mCurrentStatus == Status.Playing || mTargetStatus == Status.Preparing;
    }

    @Override
    public boolean isPausing() {
        return mCurrentStatus == Status.Pause || mTargetStatus == Status.Pause;
    }

    @Override
    public boolean isPreparing() {
        return mCurrentStatus == Status.Preparing;
    }

    @Override
    public boolean isPrepared() {
        return mCurrentStatus == Status.Playing || mCurrentStatus == Status.Pause;
    }

    @Override
    public int getVideoWidth() {
        return mCurrentVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mCurrentVideoHeight;
    }

    @Override
    public String getPath() {
        return mVideoModel.getPath();
    }

    @Override
    public void setVolume(int volume) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    @Override
    public int getMaxVolume() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public int getCurrentVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Player volume is 0 or 1 on both channels, taken from the argument. Audio focus instead
     * follows the model's mute flag: transient gain is requested when the model is not muted and
     * abandoned otherwise. With a null player nothing happens, so the public setMute has no effect
     * while a new player is still preparing.
     */
    private void setMute(IMediaPlayer player, boolean isMute) {
        if (player != null) {
            player.setVolume(isMute ? 0 : 1, isMute ? 0 : 1);
            if (mVideoModel != null && !mVideoModel.isNeedMute()) {
                mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            } else {
                mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
            }
        }
    }

    @Override
    public void setMute(boolean isMute) {
        setMute(mMediaPlayer, isMute);
    }

    @Override
    public void setBrightness(float brightness) {
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.screenBrightness = brightness;
        mWindow.setAttributes(lp);
    }

    @Override
    public float getMaxBrightness() {
        return 1.0f;
    }

    @Override
    public float getCurrentBrightness() {
        return mWindow.getAttributes().screenBrightness;
    }

    @Override
    public long getCurrentPosition() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public VideoModel getVideoModel() {
        return mVideoModel;
    }

    /**
     * Each notifier iterates over a copy, so a listener may add or remove listeners inside its
     * callback without disturbing the loop.
     */
    private void callOnVideoModelError() {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> tmpYCPlayListeners = new ArrayList<>(mYCPlayListeners);
            for (YCPlayListener cb : tmpYCPlayListeners) {
                cb.onVideoModelError(this);
            }
        }
    }

    private void callOnStartPrepare() {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> tmpYCPlayListeners = new ArrayList<>(mYCPlayListeners);
            for (YCPlayListener cb : tmpYCPlayListeners) {
                cb.onStartPrepare(this);
            }
        }
    }

    private void callOnPrepared() {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> tmpYCPlayListeners = new ArrayList<>(mYCPlayListeners);
            for (YCPlayListener cb : tmpYCPlayListeners) {
                cb.onPrepared(this);
            }
        }
    }

    private void callOnPrepareError(Exception e) {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> tmpYCPlayListeners = new ArrayList<>(mYCPlayListeners);
            for (YCPlayListener cb : tmpYCPlayListeners) {
                cb.onPrepareError(this, e);
            }
        }
    }

    private void callOnBufferingUpdate(int percent) {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> tmpYCPlayListeners = new ArrayList<>(mYCPlayListeners);
            for (YCPlayListener cb : tmpYCPlayListeners) {
                cb.onBufferingUpdate(this, percent);
            }
        }
    }

    private void callOnVideoSizeChanged(int width, int height) {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> tmpYCPlayListeners = new ArrayList<>(mYCPlayListeners);
            for (YCPlayListener cb : tmpYCPlayListeners) {
                cb.onVideoSizeChanged(this, width, height);
            }
        }
    }

    private void callOnStartPlaying() {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> tmpYCPlayListeners = new ArrayList<>(mYCPlayListeners);
            for (YCPlayListener cb : tmpYCPlayListeners) {
                cb.onStartPlaying(this);
            }
        }
    }

    private void callOnPausePlaying() {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> tmpYCPlayListeners = new ArrayList<>(mYCPlayListeners);
            for (YCPlayListener cb : tmpYCPlayListeners) {
                cb.onPausePlaying(this);
            }
        }
    }

    private void callOnStopPlaying() {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> tmpYCPlayListeners = new ArrayList<>(mYCPlayListeners);
            for (YCPlayListener cb : tmpYCPlayListeners) {
                cb.onStopPlaying(this);
            }
        }
    }

    private void callOnPlayError(int what, int extra) {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> tmpYCPlayListeners = new ArrayList<>(mYCPlayListeners);
            for (YCPlayListener cb : tmpYCPlayListeners) {
                cb.onPlayError(this, what, extra);
            }
        }
    }

    private void callOnCompletion() {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> tmpYCPlayListeners = new ArrayList<>(mYCPlayListeners);
            for (YCPlayListener cb : tmpYCPlayListeners) {
                cb.onCompletion(this);
            }
        }
    }

    private void callOnStartSeek() {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> tmpYCPlayListeners = new ArrayList<>(mYCPlayListeners);
            for (YCPlayListener cb : tmpYCPlayListeners) {
                cb.onStartSeek(this);
            }
        }
    }

    private void callOnSeekComplete() {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> tmpYCPlayListeners = new ArrayList<>(mYCPlayListeners);
            for (YCPlayListener cb : tmpYCPlayListeners) {
                cb.onSeekComplete(this);
            }
        }
    }

    /**
     * Called once per fresh start; the returned player is owned and later released by this class.
     */
    protected abstract T newMediaPlayerInstance();

    /**
     * Called before the surface and options are set. An exception here makes start report
     * onPrepareError.
     */
    protected abstract void setDataSource(T mp, VideoModel videoModel) throws Exception;

    /**
     * Called after the surface is set and before the callbacks are attached and prepareAsync runs.
     */
    protected abstract void setOption(T mp, VideoModel videoModel) throws Exception;
}

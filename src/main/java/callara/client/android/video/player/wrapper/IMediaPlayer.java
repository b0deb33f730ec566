/*
 * Callers set the surface and listeners, call prepareAsync, then drive playback with start, pause,
 * seekTo and stop, and finish with release. Every listener callback receives this interface rather
 * than an engine's own player object, so callers never depend on one engine type.
 */
package callara.client.android.video.player.wrapper;

import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The media player calls AbsPlayer makes, so it can drive different player engines.
 */
public interface IMediaPlayer {

    void setAudioStreamType(int streamType);

    void setLooping(boolean looping);

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder holder);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setVolume(float leftVolume, float rightVolume);

    /**
     * The methods declaring IllegalStateException can fail when the engine is in the wrong state
     * for the call, such as starting before preparation has finished.
     */
    void prepareAsync() throws IllegalStateException;

    void start() throws IllegalStateException;

    void pause() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void reset();

    void release();

    /**
     * Positions and durations are long milliseconds here, and an engine that uses int values has
     * to convert them.
     */
    void seekTo(long msec) throws IllegalStateException;

    int getVideoWidth();

    int getVideoHeight();

    long getCurrentPosition();

    long getDuration();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }

    /**
     * The result reports whether the error was handled; on the platform MediaPlayer, false makes
     * it go on to call the completion listener.
     */
    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    /**
     * The result reports whether the info event was handled.
     */
    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}

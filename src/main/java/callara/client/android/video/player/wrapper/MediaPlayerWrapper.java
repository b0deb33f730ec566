/*
 * Adapts the platform MediaPlayer to IMediaPlayer by forwarding each call to one player instance
 * that is created with the wrapper. Each listener is wrapped so that callbacks report this wrapper
 * instead of the platform object. setDataSource is not part of the interface, so the source has to
 * be set through this concrete type before prepareAsync. The option setters exist only to match
 * the call shape of an engine that takes options, and they do nothing here.
 */
package callara.client.android.video.player.wrapper;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

/**
 * IMediaPlayer on the platform MediaPlayer.
 */
public class MediaPlayerWrapper implements IMediaPlayer {

    /**
     * Created with the wrapper and never replaced, so once release has run the wrapper cannot be
     * used again and a new wrapper is needed.
     */
    private final MediaPlayer mMediaPlayer = new MediaPlayer();

    /**
     * The path with optional request headers for a network source.
     */
    public void setDataSource(String path, Map<String, String> headers) throws IOException {
        // Headers are passed only when there are some; null or empty headers use the plain
        // overload, which takes a file path or a network url.
        if (headers != null && !headers.isEmpty()) {
            mMediaPlayer.setDataSource(path, headers);
        } else {
            mMediaPlayer.setDataSource(path);
        }
    }

    /**
     * The platform player takes no engine options, so an option is not applied.
     */
    public void setOption(int category, String name, int value) {
    }

    /**
     * Like the int overload, this drops the value.
     */
    public void setOption(int category, String name, String value) {
    }

    @Override
    public void setAudioStreamType(int streamType) {
        mMediaPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    @Override
    public void setSurface(Surface surface) {
        mMediaPlayer.setSurface(surface);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mMediaPlayer.setDisplay(holder);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void prepareAsync() {
        // Returns at once, and the result is reported later through the listener set with
        // setOnPreparedListener; playback can start only after that callback.
        mMediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mMediaPlayer.start();
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public void stop() {
        mMediaPlayer.stop();
    }

    @Override
    public void reset() {
        // Puts the platform player back in its idle state, after which a data source must be set
        // again before preparing.
        mMediaPlayer.reset();
    }

    @Override
    public void release() {
        // Frees the engine, and no further call may be made on this wrapper.
        mMediaPlayer.release();
    }

    @Override
    public void seekTo(long msec) {
        // The platform call takes int milliseconds, so the long is narrowed; this holds for
        // positions up to Integer.MAX_VALUE ms, about 24.8 days.
        mMediaPlayer.seekTo((int) msec);
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    @Override
    public long getCurrentPosition() {
        // The platform's int milliseconds are widened to long.
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        // Each listener setter follows this pattern: the listener is wrapped in an adapter that
        // passes this wrapper, not the MediaPlayer, to the callback. A null listener clears the
        // platform listener instead of being wrapped, so it is never called.
        mMediaPlayer.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // MediaPlayerWrapper.this names the outer wrapper; a plain this here would be the
                // anonymous adapter.
                listener.onPrepared(MediaPlayerWrapper.this);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mMediaPlayer.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(MediaPlayerWrapper.this);
            }
        });
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        mMediaPlayer.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(MediaPlayerWrapper.this, percent);
            }
        });
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        mMediaPlayer.setOnSeekCompleteListener(listener == null ? null : new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                listener.onSeekComplete(MediaPlayerWrapper.this);
            }
        });
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        mMediaPlayer.setOnVideoSizeChangedListener(listener == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                listener.onVideoSizeChanged(MediaPlayerWrapper.this, width, height);
            }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        mMediaPlayer.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The listener's result goes back to the platform player, and false makes it go on
                // to call the completion listener.
                return listener.onError(MediaPlayerWrapper.this, what, extra);
            }
        });
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        mMediaPlayer.setOnInfoListener(listener == null ? null : new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(MediaPlayerWrapper.this, what, extra);
            }
        });
    }
}

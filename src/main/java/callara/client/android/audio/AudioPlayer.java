/*
 * Plays one audio source at a time with an Android MediaPlayer. It takes a file or http URI, and a
 * .tmp file is swapped for the .mp3 beside it. Each start first stops and releases the previous
 * player, then prepares the new one asynchronously and reports to one OnAudioPlayerListener.
 * mPlayingUri and mPlayingTag are set while playback is active and cleared on stop, completion,
 * error or a failed start. Once prepared, a main-thread task reports the position every second
 * until the player is replaced or the URI is cleared.
 */
package callara.client.android.audio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import callara.client.android.utils.Helper;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.io.File;
import java.lang.ref.WeakReference;

public class AudioPlayer {

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * Null when nothing is loaded; stopPlaying releases it and sets it back to null.
     */
    private MediaPlayer mMediaPlayer;
    private String mPlayingUri;
    private Object mPlayingTag;
    private OnAudioPlayerListener mOnAudioPlayerListener;

    /**
     * Weak so the player does not keep the activity alive; audio focus calls are skipped once it
     * is collected.
     */
    private WeakReference<Activity> mActivityWeakReference;
    private Context mContext;
    /**
     * Start offset in milliseconds; stopPlaying returns it when the player is not playing.
     */
    private int mSeekTo;

    public void startPlaying(Activity activity, Uri uri, Object playTag) {
        startPlaying(activity, uri, playTag, false);
    }

    /**
     * Defaults to speakerphone on and a start offset of 0.
     */
    public void startPlaying(Activity activity, Uri uri, Object playTag, boolean enableBreakAudioFocus) {
        startPlaying(activity, uri, playTag, true, 0, enableBreakAudioFocus);
    }

    public void startPlaying(Activity activity, Uri uri, Object playTag, boolean isSpeakerOn, int seekTo) {
        startPlaying(activity, uri, playTag, isSpeakerOn, seekTo, false);
    }

    /**
     * Any exception here, including a null uri, goes to the catch, which clears state and reports
     * onStopPlay instead of throwing.
     */
    public void startPlaying(Activity activity, Uri uri, Object playTag, boolean isSpeakerOn, int seekTo, boolean enableBreakAudioFocus) {
        try {
            mSeekTo = seekTo;
            if (mActivityWeakReference != null) {
                mActivityWeakReference.clear();
                mActivityWeakReference = null;
            }
            mActivityWeakReference = new WeakReference<Activity>(activity);
            // Stopping first means the listener gets onStopPlay before onPrepare, even when
            // nothing was playing.
            stopPlaying();
            // Only file and http schemes survive; any other scheme leaves uri null and ends in the
            // IllegalStateException below.
            if ("file".equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                if (file.getName().toLowerCase().endsWith(".tmp")) {
                    // a temporary recording is played from its finished .mp3 file
                    File permteFile = new File(file.getParentFile(), Helper.getFileNameNoExtension(file.getName()) + ".mp3");
                    if (permteFile.exists()) {
                        uri = Uri.fromFile(permteFile);
                    } else {
                        uri = null;
                    }
                } else if (file.exists()) {
                    uri = Uri.fromFile(file);
                } else {
                    uri = null;
                }
            } else if (!"http".equals(uri.getScheme())) {
                uri = null;
            }
            if (uri == null) {
                throw new IllegalStateException();
            }
            mPlayingUri = uri.toString();
            mPlayingTag = playTag;

            if (mOnAudioPlayerListener != null) {
                mOnAudioPlayerListener.onPrepare();
            }
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(activity.getApplicationContext(), uri);
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // Both branches use STREAM_MUSIC; the flag only switches speakerphone and the audio
            // mode, MODE_NORMAL versus MODE_IN_CALL.
            if (isSpeakerOn) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            } else {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mPlayingUri = null;
                    mPlayingTag = null;
                    // The activity may already be collected, so audio focus is released only if it
                    // is still reachable.
                    if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
                        AudioUtil.abandonAudioFocus(mActivityWeakReference.get());
                    }
                    if (mOnAudioPlayerListener != null) {
                        mOnAudioPlayerListener.onPlayComplete();
                    }
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mPlayingUri = null;
                    mPlayingTag = null;
                    if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
                        AudioUtil.abandonAudioFocus(mActivityWeakReference.get());
                    }
                    if (mOnAudioPlayerListener != null) {
                        mOnAudioPlayerListener.onStopPlay();
                    }
                    // Returning false makes MediaPlayer also call the completion listener, so
                    // onPlayComplete follows onStopPlay.
                    return false;
                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // With seekTo 5000, playback starts, pauses, jumps to 5000 ms and resumes;
                    // with 0 it simply starts.
                    if (seekTo > 0) {
                        mp.start();
                        mp.pause();
                        mp.seekTo(seekTo);
                        mp.start();
                    } else {
                        mp.start();
                    }
                    if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
                        AudioUtil.requestFocus(mActivityWeakReference.get());
                    }
                    if (mOnAudioPlayerListener != null) {
                        mOnAudioPlayerListener.onStartPlay();
                    }
                    // Starts the one-second position updates immediately.
                    callTimeChange(0);
                }
            });
            if (enableBreakAudioFocus) {
                // A looping player restarts at the end and does not call the completion listener.
                mMediaPlayer.setLooping(true);
            }
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            mPlayingUri = null;
            mPlayingTag = null;
            if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
                AudioUtil.abandonAudioFocus(mActivityWeakReference.get());
            }
            if (mOnAudioPlayerListener != null) {
                mOnAudioPlayerListener.onStopPlay();
            }
        }
    }


    /**
     * Returns the stop position in milliseconds, mSeekTo if the player was not playing, or 0 if
     * there was no player.
     */
    public int stopPlaying() {
        mPlayingUri = null;
        mPlayingTag = null;
        if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
            AudioUtil.abandonAudioFocus(mActivityWeakReference.get());
        }
        if (mOnAudioPlayerListener != null) {
            mOnAudioPlayerListener.onStopPlay();
        }
        if (mMediaPlayer != null) {
            // Read before stop and release, because the position cannot be read afterwards.
            int stopedTime = (mMediaPlayer.isPlaying() ? mMediaPlayer.getCurrentPosition() : mSeekTo);
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                // stop is not valid while preparing or after an error; release still follows
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            return stopedTime;
        }
        return 0;
    }

    public boolean isPlaying() {
        boolean isPlaying = false;
        if (mMediaPlayer != null) {
            isPlaying = mMediaPlayer.isPlaying();
        }
        return isPlaying;
    }

    public String getPlayingUri() {
        return mPlayingUri;
    }

    public Object getPlayingTag() {
        return mPlayingTag;
    }

    public void setOnAudioPlayerListener(OnAudioPlayerListener onAudioPlayerListener) {
        mOnAudioPlayerListener = onAudioPlayerListener;
    }

    public OnAudioPlayerListener getOnAudioPlayerListener() {
        return mOnAudioPlayerListener;
    }

    /**
     * Each run reschedules itself 1000 ms later, so updates arrive at 0, 1000, 2000 ms and so on.
     */
    private void callTimeChange(long delayTime) {
        // Captured so that a tick left over from an earlier player sees the identity mismatch and
        // stops its chain.
        final MediaPlayer player = mMediaPlayer;
        MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                // Stopping, completing or starting a new source ends the chain here.
                if (player == null || player != mMediaPlayer || mPlayingUri == null) {
                    return;
                }
                if (mOnAudioPlayerListener != null && mMediaPlayer != null) {
                    try {
                        mOnAudioPlayerListener.onTimerChange(mMediaPlayer.getCurrentPosition());
                    } catch (Throwable e) {
                        // If reading the position throws, the listener gets 0 instead, and the
                        // schedule continues.
                        mOnAudioPlayerListener.onTimerChange(0);
                    }
                }
                callTimeChange(1000L);
            }
        }, delayTime);
    }

    /**
     * Callbacks arrive in this order: onPrepare before the player is created, onStartPlay once it
     * is prepared, onTimerChange each second, and onPlayComplete or onStopPlay at the end.
     */
    public interface OnAudioPlayerListener {

        void onPrepare();

        void onProgress(long value, long min, int max);

        void onTimerChange(long timer);

        void onStartPlay();

        void onPlayComplete();

        void onStopPlay();
    }
}

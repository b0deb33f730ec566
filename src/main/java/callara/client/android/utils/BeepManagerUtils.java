/*
 * Plays a raw sound resource through a MediaPlayer on the notification stream and drives the
 * device vibrator, either alone or together. playBeepSoundAndVibrate does the work for every
 * public play and vibrate method. A positive sound time builds a looping player that a
 * CountDownTimer stops after that many milliseconds. Zero builds a one-shot player that stops
 * itself on completion. A negative value skips the sound. stopPlay releases and nulls the player
 * and timer so that the next call builds a fresh player, and release closes the resource
 * descriptor and stops everything.
 */
package callara.client.android.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Vibrator;

/**
 * 提示音播放和震动
 *
 */
public class BeepManagerUtils {
    /**
     * This is the vibration length in milliseconds used by the no-argument vibrate and
     * playAndVibrate.
     */
    public static final int VIBRATE_DURATION = 500;
    public static final int VIBRATE_LONG_DURATION = 30000;


    /**
     * The descriptor is opened once in the constructor and reused as the data source for every new
     * player until release closes it.
     */
    private AssetFileDescriptor mAssetFileDescriptor;

    /**
     * Together with mVibrateTime, this marks the window of the current vibration, which
     * isVibratoring checks against the clock. When both are zero, the vibrator counts as idle.
     */
    private long mLastVibratorTime;
    private int mVibrateTime;
    /**
     * onPrepared reads this sound length later, so a second call made before preparation finishes
     * replaces the value.
     */
    private int mPlayTime;

    private MediaPlayer mMediaPlayer;
    private Vibrator mVibrator;
    private CountDownTimer mCountDownTimer;
    private Context mContext;

    public BeepManagerUtils(Context context, int resource) {
        mAssetFileDescriptor = context.getResources().openRawResourceFd(resource);
        mContext = context;
    }

    public synchronized void play() {
        playBeepSoundAndVibrate(0, 0);
    }

    public synchronized void play(int timesInHundrered) {
        playBeepSoundAndVibrate(timesInHundrered, 0);
    }

    public synchronized void playAndVibrate() {
        playBeepSoundAndVibrate(0, VIBRATE_DURATION);
    }

    public synchronized void playAndVibrate(int timesInHundrered, int vibrateInHundrered) {
        playBeepSoundAndVibrate(timesInHundrered, vibrateInHundrered);
    }

    public synchronized void vibrate() {
        // Passing -1 skips the sound branch entirely and only vibrates.
        playBeepSoundAndVibrate(-1, VIBRATE_DURATION);
    }

    public synchronized void vibrate(int vibrateInHundrered) {
        playBeepSoundAndVibrate(-1, vibrateInHundrered);
    }

    /**
     * 播放声音和震动
     */
    public synchronized void playBeepSoundAndVibrate(int timesInHundrered, int vibrateInHundrered) {
        // This is set even when no new player is built. A player that already exists is neither
        // restarted nor changed in looping or stop time, so repeated calls during playback do not
        // stack sounds.
        mPlayTime = timesInHundrered;
        if (timesInHundrered > 0) {
            if (mMediaPlayer == null) {
                initMediaPlayer(true);
                // prepareAsync returns at once, and playback begins in the onPrepared listener.
                mMediaPlayer.prepareAsync();
            }
        } else if (timesInHundrered == 0) {
            if (mMediaPlayer == null) {
                initMediaPlayer(false);
                mMediaPlayer.prepareAsync();
            }
        }
        if (vibrateInHundrered > 0) {
            // A new vibration is ignored while the previous one's window is open. For example, 500
            // ms started at t=1000 blocks further vibrations until after t=1500.
            if (!isVibratoring()) {
                initVibrator();
                // Without a vibrator nothing is recorded, so isVibratoring stays false.
                if (mVibrator.hasVibrator()) {
                    mVibrator.vibrate(vibrateInHundrered);
                    mLastVibratorTime = System.currentTimeMillis();
                    mVibrateTime = vibrateInHundrered;
                }
            }
        }
    }

    /**
     * 播放声音和震动
     */
    public synchronized void playBeepSoundAndVibrate(int timesInHundrered, int vibrateInHundrered, boolean play) {
        // This works like the two-argument version, except that play false skips the sound
        // whatever the time is. mPlayTime is still updated.
        mPlayTime = timesInHundrered;
        if (play) {
            if (timesInHundrered > 0) {
                if (mMediaPlayer == null) {
                    initMediaPlayer(true);
                    mMediaPlayer.prepareAsync();
                }
            } else if (timesInHundrered == 0) {
                if (mMediaPlayer == null) {
                    initMediaPlayer(false);
                    mMediaPlayer.prepareAsync();
                }
            }
        }
        if (vibrateInHundrered > 0) {
            if (!isVibratoring()) {
                initVibrator();
                if (mVibrator.hasVibrator()) {
                    mVibrator.vibrate(vibrateInHundrered);
                    mLastVibratorTime = System.currentTimeMillis();
                    mVibrateTime = vibrateInHundrered;
                }
            }
        }
    }
    public void stopPlay() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        // With the player and timer nulled and the time reset, the object is idle again, and
        // further calls find nothing to stop.
        mPlayTime = 0;
    }

    public boolean isPlaying() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    private void initMediaPlayer(boolean loop) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setLooping(loop);//是否一直循环
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);//语音类型,3是多媒体
            mMediaPlayer.setVolume(0.8f, 0.8f);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Looping players never complete on their own; the timer stops them instead.
                    if (!mp.isLooping()) {
                        stopPlay();
                    }
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // An error tears down the player and timer so that the next call can build a
                    // new player.
                    stopPlay();
                    return false;
                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    if (mPlayTime > 0) {
                        // The 100 ms ticks do nothing. onFinish ends playback after mPlayTime ms,
                        // so 3000 gives about three seconds of looping sound.
                        mCountDownTimer = new CountDownTimer(mPlayTime, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                stopPlay();
                            }
                        };
                        mCountDownTimer.start();
                        mp.start();
                    } else {
                        mp.start();
                    }
                }
            });
            try {
                mMediaPlayer.setDataSource(mAssetFileDescriptor.getFileDescriptor(), //要播放MP3的文件描述
                        mAssetFileDescriptor.getStartOffset(),//播放开始偏移量
                        mAssetFileDescriptor.getLength());//播放长度
            } catch (Exception e) {

            }
        }
    }

    private void initVibrator() {
        if (mVibrator == null) {
            // The service is fetched on the first vibration and cached until stopVibrator clears
            // it.
            mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    public void stopVibrator() {
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
        // Zeroing the window makes isVibratoring false at once, so the next vibration can start.
        mLastVibratorTime = 0;
        mVibrateTime = 0;
    }

    /**
     * 停止播放和震动
     */
    public void stopAll() {
        stopPlay();
        stopVibrator();
    }

    public boolean isVibratoring() {
        long timeInMillis = System.currentTimeMillis();
        // This is true while the current time is at or before the start plus the duration. With
        // both fields zero, it is false for any current time.
        return timeInMillis > mLastVibratorTime + mVibrateTime ? false : true;
    }

    public void release() {
        // The descriptor is closed first, and then playback and vibration are stopped.
        if (mAssetFileDescriptor != null) {
            try {
                mAssetFileDescriptor.close();
            } catch (Exception e) {

            }
        }
        stopAll();
    }
}

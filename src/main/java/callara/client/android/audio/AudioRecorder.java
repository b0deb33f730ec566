/*
 * Records microphone audio on a background thread into a temporary file of raw samples in a cache
 * directory, and reports progress and the outcome to a listener on the main thread. AudioRecorder
 * holds at most one AudioRecordThread: startRecording creates and starts it, while stopRecording
 * and cancelRecord only set the thread's atomic flags and drop the reference. The thread takes the
 * first AudioRecord configuration the device accepts, writes each buffer it reads, and computes a
 * log-scaled volume. It also checks elapsed milliseconds against the minimum and maximum limits to
 * choose which final callback fires. converToMp3 separately encodes a finished file with LameUtil.
 */
package callara.client.android.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.greenrobot.common.io.IoUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import dravidor.client.android.lame.LameUtil;

public class AudioRecorder {
    private static final String TAG = "AudioRecorder";

    /**
     * Null when no recording is owned; a non-null value makes startRecording do nothing. It is
     * cleared only by stopRecording or cancelRecord, so after a thread stops itself at the maximum
     * time a new start is ignored until one of them is called.
     */
    private AudioRecordThread mAudioRecordThread;
    /**
     * Passed to the thread when it is created, so changing it later does not affect a recording
     * already running.
     */
    private OnAudioRecorderListener mOnAudioRecorderListener;
    /**
     * Every callback is posted through MainThreadExecutor. When the loop ends, one of complete,
     * so-long, so-short or cancel is reported, and errors report onRecordFail; the File given is
     * the raw .tmp capture.
     */
    public interface OnAudioRecorderListener {
        void onStartRecord();
        void onVolumnChange(double volumn);
        void onTimerChange(long timer);
        void onRecordComplete(File file, long duration);
        void onRecordFail(ClientException cause, String message);
        void onRecordCancel();
        void onRecordSoShort();
        void onRecordSoLong(File file, long duration);
    }

    public AudioRecorder() {
    }

    /**
     * Both limits are in milliseconds, because they are compared against differences of
     * System.currentTimeMillis.
     */
    public void startRecording(File cacheDir, int recordMinTime, int recordMaxTime) {
        if (mAudioRecordThread == null) {
            mAudioRecordThread = new AudioRecordThread(cacheDir, recordMinTime, recordMaxTime, mOnAudioRecorderListener);
            mAudioRecordThread.start();
        }
    }

    /**
     * Only requests the stop: the loop exits after its current blocking read, so the final
     * callback arrives later, and a new startRecording may begin while the old thread is still
     * finishing.
     */
    public void stopRecording() {
        if (mAudioRecordThread != null) {
            mAudioRecordThread.stopRecord();
            mAudioRecordThread = null;
        }
    }

    /**
     * 是否正在录音
     *
     * @return true正在录音，false未在录音
     */
    public boolean isRecording() {
        // The thread's flag starts true when it is constructed, so this is true even before
        // capture begins and turns false once the thread's run ends.
        if (mAudioRecordThread != null) {
            return mAudioRecordThread.isRecording();
        } else {
            return false;
        }
    }

    /**
     * The thread deletes its file and reports onRecordCancel instead of a completion.
     */
    public void cancelRecord() {
        if (mAudioRecordThread != null) {
            mAudioRecordThread.cancelRecord();
            mAudioRecordThread = null;
        }
    }

    public void setOnAudioRecorderListener(OnAudioRecorderListener onAudioRecorderListener) {
        mOnAudioRecorderListener = onAudioRecorderListener;
    }

    /**
     * Any failure from the encoder is wrapped in ClientException so callers handle a single
     * exception type.
     */
    public static void converToMp3(File from, File to) throws ClientException {
        try {
            //单通道，采样频率8kHz，输出kbps48
            int channel = 1;
            int sampleRateInHz = 8000;
            int brate = 48;
            new LameUtil(channel, sampleRateInHz, brate).raw2mp3(from, to);
        } catch (Exception cause) {
            throw new ClientException(cause);
        }
    }

    /**
     * Bundles the AudioRecord with the configuration createAudioRecord settled on; run reads only
     * audioRecord and bufferSize.
     */
    private static class AudioRecordPackage {
        public AudioRecord audioRecord;
        public int bufferSize;
        public int sampleRateInHz;
        public int channelConfig;
        public int audioFormat;
        public AudioRecordPackage(AudioRecord audioRecord, int bufferSize, int sampleRateInHz, int channelConfig, int audioFormat) {
            this.audioRecord = audioRecord;
            this.bufferSize = bufferSize;
            this.sampleRateInHz = sampleRateInHz;
            this.channelConfig = channelConfig;
            this.audioFormat = audioFormat;
        }
    }

    /**
     * Single-use: its flags belong to this instance, and AudioRecorder makes a new thread for each
     * recording.
     */
    private static class AudioRecordThread extends Thread {
        private File mCacheDir;
        private int mRecordMinTime;
        private int mRecordMaxTime;

        /**
         * Starts true so the loop runs as soon as run begins. If stopRecord is called before that,
         * the loop never runs, the duration is about 0 and onRecordSoShort fires.
         */
        private AtomicBoolean isRecording = new AtomicBoolean(true);
        /**
         * Set only when the loop reaches the maximum time; it selects onRecordSoLong over
         * onRecordComplete.
         */
        private AtomicBoolean isOverRecordMaxTime = new AtomicBoolean(false);
        private AtomicBoolean isCancel;
        private OnAudioRecorderListener mOnAudioRecorderListener;

        public AudioRecordThread(File cacheDir, int recordMinTime, int recordMaxTime, OnAudioRecorderListener onAudioRecorderListener) {
            mRecordMinTime = recordMinTime;
            mRecordMaxTime = recordMaxTime;
            isCancel = new AtomicBoolean(false);
            mCacheDir = cacheDir;
            mOnAudioRecorderListener = onAudioRecorderListener;
        }

        @Override
        public void run() {
            AudioRecordPackage audioRecordPackage = null;
            AudioRecord audioRecord = null;
            File saveFile = null;
            DataOutputStream dos = null;

            try {
                audioRecordPackage = createAudioRecord();
                audioRecord = audioRecordPackage.audioRecord;
                // getMinBufferSize returns a size in bytes, but it is used here as the number of
                // shorts the array holds and each read may fill.
                short[] audioData = new short[audioRecordPackage.bufferSize];

                String fileName = String.valueOf(System.currentTimeMillis());
                saveFile = new File(mCacheDir, fileName + ".tmp");
                dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(saveFile)));

                int audioDataSize;
                double volume;
                long startTime, endTime, duration;
                LogUtils.d(TAG, "开始录制》》》》》");
                /*开始录音*/
                audioRecord.startRecording();
                startTime = System.currentTimeMillis();
                callRecordStart();
                // Both flags are checked once per pass, so a stop or cancel takes effect only
                // after the current read returns.
                while (isRecording.get() && !isCancel.get()) {
                    LogUtils.d(TAG, "录制中》》》》》");
                    audioDataSize = audioRecord.read(audioData, 0, audioData.length);
                    // AudioRecord.read returns a negative error code on failure. Throwing
                    // UnsupportedOperationException sends it to the catch below, which reports the
                    // permission hint.
                    if (audioDataSize < 0) {
                        throw new UnsupportedOperationException("录音数据为空");
                    }
                    /*录制音频*/
                    for (int i = 0; i < audioDataSize; i++) {
                        // DataOutputStream writes each sample as two bytes, high byte first, so
                        // the file holds big-endian 16-bit values.
                        dos.writeShort(audioData[i]);
                    }

                    /*音量值*/
                    volume = calculateVolume(audioData);
                    callVolumnChange(volume);

                    duration = System.currentTimeMillis() - startTime;
                    // With a maximum of 60000, a pass at 60012 ms sets the flag and stops the
                    // loop; no time update is sent for that pass.
                    if (duration >= mRecordMaxTime) {
                        isOverRecordMaxTime.set(true);
                        stopRecord();
                    } else {
                        /*实时录制时间*/
                        callTimeChange(duration);
                    }
                }
                // The final duration is measured here, after the loop, so it can go slightly past
                // the maximum.
                endTime = System.currentTimeMillis();
                dos.flush();

                LogUtils.d(TAG, "录制结束》》》》》");
                // A cancel takes priority over both the minimum and maximum checks.
                if (!isCancel.get()) {
                    duration = endTime - startTime;
                    // The comparison is strict: with a minimum of 1000, a 1000 ms recording counts
                    // as too short and its file is deleted.
                    if (duration > mRecordMinTime) {
                        if (isOverRecordMaxTime.get()) {
                            callRecordSoLong(saveFile, duration);
                        } else {
                            callRecordComplete(saveFile, duration);
                        }
                        LogUtils.d(TAG, "录制完成》》》》》");
                    } else {
                        callRecordSoShort();
                        LogUtils.d(TAG, "录制时间太短》》》》》");
                        saveFile.delete();
                    }
                } else {
                    LogUtils.d(TAG, "取消录制》》》》》");
                    callRecordCancel();
                    saveFile.delete();
                }
            } catch (UnsupportedOperationException cause) {
                LogUtils.d(TAG, "录制失败》》》》》");
                callRecordFail(new ClientException(cause), "请检查录音权限");

                if (saveFile != null) {
                    saveFile.delete();
                }
            } catch (Throwable cause) {
                cause.printStackTrace();
                LogUtils.d(TAG, "录制失败》》》》》");
                callRecordFail(new ClientException(cause), cause.getMessage());

                if (saveFile != null) {
                    saveFile.delete();
                }
            } finally {
                // Stop comes before release so the native recorder is freed on every exit path.
                // Resetting the flags makes isRecording report false once the thread ends.
                if (audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                }
                IoUtils.safeClose(dos);
                isRecording.set(false);
                isCancel.set(false);
            }
        }

        public void stopRecord() {
            isRecording.set(false);
        }

        public boolean isRecording() {
            return isRecording.get();
        }

        public void cancelRecord() {
            isCancel.set(true);
        }

        /**
         * Each call method posts a Runnable and checks the listener inside it, so listener code
         * runs on the main thread and a null listener is skipped.
         */
        private void callRecordStart() {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (mOnAudioRecorderListener != null) {
                        mOnAudioRecorderListener.onStartRecord();
                    }
                }
            });
        }

        private void callVolumnChange(final double volumnLevel) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (mOnAudioRecorderListener != null) {
                        mOnAudioRecorderListener.onVolumnChange(volumnLevel);
                    }
                }
            });
        }

        private void callTimeChange(final long time) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (mOnAudioRecorderListener != null) {
                        mOnAudioRecorderListener.onTimerChange(time);
                    }
                }
            });
        }

        private void callRecordComplete(final File saveFile, final long duration) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (mOnAudioRecorderListener != null) {
                        mOnAudioRecorderListener.onRecordComplete(saveFile, duration);
                    }
                }
            });
        }

        private void callRecordFail(final ClientException cause, final String message) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (mOnAudioRecorderListener != null) {
                        mOnAudioRecorderListener.onRecordFail(cause, message);
                    }
                }
            });
        }

        private void callRecordCancel() {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (mOnAudioRecorderListener != null) {
                        mOnAudioRecorderListener.onRecordCancel();
                    }
                }
            });
        }

        private void callRecordSoShort() {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (mOnAudioRecorderListener != null) {
                        mOnAudioRecorderListener.onRecordSoShort();
                    }
                }
            });
        }

        private void callRecordSoLong(final File saveFile, final long duration) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (mOnAudioRecorderListener != null) {
                        mOnAudioRecorderListener.onRecordSoLong(saveFile, duration);
                    }
                }
            });
        }
    }

    /**
     * Tries sample rates from lowest to highest, 16-bit before 8-bit, and mono before stereo,
     * returning the first that initializes. A device accepting 8000 Hz, 16-bit mono gets that
     * first combination.
     */
    private static AudioRecordPackage createAudioRecord() {
        int[] sampleRates = new int[] { 8000, 11025, 16000, 22050, 32000, 44100, 47250, 48000 };
        for (int sampleRate : sampleRates) {
            for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT }) {
                for (short channelConfig : new short[] { AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.CHANNEL_CONFIGURATION_STEREO }) {
                    try {
                        /*取得最小缓冲区,音频采集的缓冲区大小*/
                        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
                        // A negative value is an error code meaning the combination is
                        // unsupported.
                        if (bufferSize < 0) {
                            continue;
                        }

                        /*构建AudioRecord
                        音频来源:MIC麦克风*/
                        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, bufferSize);
                        // An uninitialized recorder still holds native resources, so it is
                        // released before trying the next combination.
                        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                            audioRecord.release();
                            continue;
                        }
                        return new AudioRecordPackage(audioRecord, bufferSize, sampleRate, channelConfig, audioFormat);
                    } catch (Exception cause) {
                        // unsupported configuration, try the next one
                    }
                }
            }
        }
        throw new IllegalStateException("no suitable audio configurations on this device.");
    }

    /**
     * Takes the mean absolute sample value m and returns 10·log10(m + 1). All zeros gives 0, and m
     * = 99 gives 10·log10(100) = 20; the +1 keeps silence away from log10(0).
     */
    private static double calculateVolume(short[] audioData) {
        double sum = 0.0;
        for (short audioSample : audioData) {
            sum += Math.abs((double) audioSample);
        }
        double volume = sum / audioData.length;
        return 10.0d * Math.log10(volume + 1.0);
    }
}

/*
 * Captures mono 16-bit PCM from the microphone and appends it to the last video part of a
 * VideoModel. initAudio must run first to pick a working sample rate and build the AudioRecord.
 * startListener then starts a background thread that reads the microphone continuously.
 * startRecord and stopRecord only switch whether each read buffer is forwarded, so the input stays
 * open between recordings. stopListener ends the thread and releases the recorder, after which
 * initAudio is needed again.
 */
package dravidor.client.android.camera.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import dravidor.client.android.camera.recorder.model.VideoModel;

public class RecorderAudio {
    private AudioRecordThread mAudioRecordThread;
    private AudioRecordPackage mAudioRecordPackage;

    public RecorderAudio() {

    }

    /**
     * Returns the chosen capture parameters, or null when no configuration could be initialised;
     * the exception is only printed, so callers must check for null.
     */
    public AudioParams initAudio(Context context) {
        try {
            mAudioRecordPackage = createAudioRecord();
            return mAudioRecordPackage.audioParams;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Does nothing until initAudio has succeeded; each call builds a new thread over the same
     * AudioRecord.
     */
    public void startListener(VideoModel videoModel) {
        if (mAudioRecordPackage == null) {
            return;
        }

        mAudioRecordThread = new AudioRecordThread(videoModel, mAudioRecordPackage);
        mAudioRecordThread.start();
    }

    /**
     * Clears the recording flag before cancelling, so no further buffers reach the model; the
     * thread leaves its loop once the current read returns.
     */
    public void stopListener() {
        if (mAudioRecordThread != null) {
            mAudioRecordThread.stopRecord();
            mAudioRecordThread.stopWork();
            mAudioRecordThread = null;
        }
        if (mAudioRecordPackage != null && mAudioRecordPackage.audioRecord != null) {
            mAudioRecordPackage.audioRecord.release();
            mAudioRecordPackage.audioRecord = null;
            mAudioRecordPackage = null;
        }
    }

    public void startRecord() {
        if (mAudioRecordThread != null) {
            mAudioRecordThread.startRecord();
        }
    }

    public void stopRecord() {
        if (mAudioRecordThread != null) {
            mAudioRecordThread.stopRecord();
        }
    }

    /**
     * Tries 44100 Hz first, then 22050 Hz. A negative getMinBufferSize is an error code and skips
     * that rate, and a recorder that fails to initialise is released before the next try. For
     * example, if 44100 fails and 22050 works, the package holds 22050 and that rate's minimum
     * buffer size; if both fail, IllegalStateException is thrown.
     */
    private static AudioRecordPackage createAudioRecord() throws Exception {
        // 音频获取源
        int audioSource = MediaRecorder.AudioSource.MIC;
        // 采样率
        int[] sampleRates = {44100, 22050};
        for (int sampleRateInHz : sampleRates) {
            // 设置通道,单声道
            int channelConfig = AudioFormat.CHANNEL_IN_MONO;
            // 音频格式
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            int bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
            if (bufferSize < 0) {
                continue;
            }
            AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSize);
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                return new AudioRecordPackage(audioRecord, bufferSize, sampleRateInHz, channelConfig, audioFormat);
            } else {
                audioRecord.release();
            }
        }
        throw new IllegalStateException("no suitable audio configurations on this device.");
    }

    /**
     * Capture settings chosen in createAudioRecord, exposed so callers can configure encoding to
     * match the PCM stream.
     */
    public static class AudioParams {
        public int bufferSize;
        public int sampleRateInHz;
        public int channelConfig;
        public int audioFormat;

        public AudioParams(int bufferSize, int sampleRateInHz, int channelConfig, int audioFormat) {
            this.bufferSize = bufferSize;
            this.sampleRateInHz = sampleRateInHz;
            this.channelConfig = channelConfig;
            this.audioFormat = audioFormat;
        }
    }

    private static class AudioRecordPackage {
        public AudioRecord audioRecord;
        public AudioParams audioParams;

        public AudioRecordPackage(AudioRecord audioRecord, int bufferSize, int sampleRateInHz, int channelConfig, int audioFormat) {
            this.audioRecord = audioRecord;
            this.audioParams = new AudioParams(bufferSize, sampleRateInHz, channelConfig, audioFormat);
        }
    }

    /**
     * Reader loop; both flags are atomic because they are set from the caller's thread and read
     * here.
     */
    private static class AudioRecordThread extends Thread {
        private VideoModel videoModel;
        private AudioRecordPackage audioRecordPackage;
        private AtomicBoolean isCancel;
        private AtomicBoolean isRecording;

        public AudioRecordThread(VideoModel videoModel, AudioRecordPackage audioRecordPackage) {
            this.videoModel = videoModel;
            this.audioRecordPackage = audioRecordPackage;
            this.isCancel = new AtomicBoolean(false);
            this.isRecording = new AtomicBoolean(false);
        }

        @Override
        public void run() {
            AudioRecord audioRecord = null;
            try {
                int minBufferSize;
                audioRecord = this.audioRecordPackage.audioRecord;
                minBufferSize = this.audioRecordPackage.audioParams.bufferSize;
                // The buffer is exactly the minimum buffer size, so each read delivers at most
                // that many bytes.
                byte[] buffer = new byte[minBufferSize];
                audioRecord.startRecording();
                while (isCancel.get() == false) {
                    int readSize = audioRecord.read(buffer, 0, buffer.length);
                    // A negative value is an error code; stopWork sets the cancel flag and
                    // continue goes back to the loop test, which then exits.
                    if (readSize < 0) {
                        stopWork();
                        continue;
                    }
                    // Audio read while not recording is discarded, which keeps the input drained
                    // so the first recorded buffer is current.
                    if (isRecording.get()) {
                        Log.d("demo", "音频录制中》》》》》" + readSize);
                        videoModel.fillAudioToLastVideoPart(buffer);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // stop is only called while still recording, and release follows; errors here are
                // printed so the thread still ends.
                if (audioRecord != null) {
                    try {
                        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                            audioRecord.stop();
                        }
                        audioRecord.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void stopWork() {
            isCancel.set(true);
        }

        public void startRecord() {
            isRecording.set(true);
        }

        public void stopRecord() {
            isRecording.set(false);
        }
    }

}

package dravidor.client.android.lame;

import java.io.File;
import java.io.IOException;

import dravidor.client.android.camera.jni.FFmpegKit;

/**
 * Encodes raw 16-bit little-endian PCM into MP3 at a given channel count, sample rate and bit
 * rate (kbps), through the native ffmpeg.
 */
public class LameUtil {
    private final int mChannel;
    private final int mSampleRate;
    private final int mBitRate;

    public LameUtil(int channel, int sampleRate, int bitRate) {
        mChannel = channel;
        mSampleRate = sampleRate;
        mBitRate = bitRate;
    }

    /**
     * Writes the MP3 to "to", replacing it.
     */
    public void raw2mp3(File from, File to) throws IOException {
        String[] command = {"ffmpeg", "-y", "-f", "s16le", "-ar", String.valueOf(mSampleRate),
                "-ac", String.valueOf(mChannel), "-i", from.getAbsolutePath(),
                "-codec:a", "libmp3lame", "-b:a", mBitRate + "k", to.getAbsolutePath()};
        if (FFmpegKit.run(command) != 0) {
            throw new IOException("mp3 encoding failed: " + from);
        }
    }
}

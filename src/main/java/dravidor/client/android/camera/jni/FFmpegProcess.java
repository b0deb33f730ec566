package dravidor.client.android.camera.jni;

/**
 * Re-encodes a video frame by frame through the caller: each decoded frame is put into the RGBA
 * buffer that onPrepare returned, onFrameAvailable may change it in place, and what is in the
 * buffer afterwards is encoded into the H.264 output.
 */
public class FFmpegProcess {

    static {
        System.loadLibrary("ycffmpeg");
    }

    private FFmpegProcess() {
    }

    /**
     * Returns 0 when every frame was processed and the output written.
     */
    public static native int process(String sourcePath, String outH264Path, Callback callback);

    public interface Callback {
        /**
         * Called once before the first frame with the frame size, the frame count and the
         * duration in ms; returns a buffer of at least bufferSize ints, one RGBA pixel each.
         */
        int[] onPrepare(int outputWidth, int outputHeight, int frameCount, int duration, int bufferSize);

        /**
         * Called for each frame once it is in the buffer; false stops the processing.
         */
        boolean onFrameAvailable(int frameIndex, int timeMs);
    }
}

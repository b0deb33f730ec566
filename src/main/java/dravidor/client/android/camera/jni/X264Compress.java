package dravidor.client.android.camera.jni;

import android.hardware.Camera;

/**
 * Native recording session: camera preview frames (NV21) become an H.264 elementary stream and
 * audio buffers (16-bit PCM) are kept in a raw PCM file. compressBegin returns the session handle
 * the other calls take.
 */
public class X264Compress {

    static {
        System.loadLibrary("ycffmpeg");
    }

    private X264Compress() {
    }

    public static native long compressBegin(Camera.CameraInfo cameraInfo, int previewWidth, int previewHeight,
                                            int videoOutWidth, int videoOutHeight, String outH264Path, String outPCMPath);

    /**
     * Returns a positive value when the frame was taken.
     */
    public static native int compressCameraBuffer(long handle, byte[] buffer);

    /**
     * Returns a positive value when the audio was taken.
     */
    public static native int compressAudioBuffer(long handle, byte[] buffer);

    public static native void compressEnd(long handle);
}

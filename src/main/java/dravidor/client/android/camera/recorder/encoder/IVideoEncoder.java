package dravidor.client.android.camera.recorder.encoder;

import android.hardware.Camera;

/**
 * Encodes one recorded segment: begin, any number of camera and audio buffers, end.
 */
public interface IVideoEncoder {

    void encoderBegin(Camera.CameraInfo cameraInfo, int previewWidth, int previewHeight, int videoOutWidth, int videoOutHeight,
                      String outH264Path, String outPCMPath);

    boolean encoderCameraBuffer(byte[] buf);

    boolean encoderAudioBuffer(byte[] buf);

    void encoderEnd();
}

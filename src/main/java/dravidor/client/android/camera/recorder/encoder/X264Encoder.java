/*
 * Drives a native x264 session through the video encoder interface: encoderBegin opens it with the
 * H.264 and PCM output paths, the buffer methods feed it, and encoderEnd releases it.
 */
package dravidor.client.android.camera.recorder.encoder;

import android.content.Context;
import android.hardware.Camera;

import dravidor.client.android.camera.jni.X264Compress;

/**
 * X264编码
 */
public class X264Encoder implements IVideoEncoder {
	private Context mContext;

	/**
	 * Long.MIN_VALUE means no native session is open; the buffer methods then return false and
	 * encoderEnd does nothing.
	 */
	private long mDataEncoder = Long.MIN_VALUE;

	public X264Encoder(Context context) {
		mContext = context;
	}

	@Override
	public void encoderBegin(Camera.CameraInfo cameraInfo, int previewWidth, int previewHeight, int videoOutWidth, int videoOutHeight,
			String outH264Path, String outPCMPath) {
		// With a session already open, this call only closes it and opens no new one.
		if (mDataEncoder != Long.MIN_VALUE) {
			encoderEnd();
			return;
		}

		mDataEncoder = X264Compress.compressBegin(cameraInfo,
				previewWidth,
				previewHeight,
				videoOutWidth,
				videoOutHeight, outH264Path, outPCMPath);
	}

	@Override
	public boolean encoderCameraBuffer(byte[] buf) {
		if (mDataEncoder == Long.MIN_VALUE) {
			return false;
		}
		return X264Compress.compressCameraBuffer(mDataEncoder, buf) > 0;
	}

	@Override
	public boolean encoderAudioBuffer(byte[] buf) {
		if (mDataEncoder == Long.MIN_VALUE) {
			return false;
		}
		return X264Compress.compressAudioBuffer(mDataEncoder, buf) > 0;
	}

	@Override
	public void encoderEnd() {
		if (mDataEncoder == Long.MIN_VALUE) {
			return;
		}

		X264Compress.compressEnd(mDataEncoder);
		mDataEncoder = Long.MIN_VALUE;
	}
}

/*
 * Represents one recorded segment. The constructor creates its folder, sets the H.264, PCM and TS
 * paths and opens an X264Encoder at once. The fill methods feed that encoder while noting when the
 * first frame and the first audio arrived, and fillEnd closes it. recordDone passes the files and
 * start times to FFmpegUtils to build the TS file. The remove flag is only a mark for the owning
 * model to read.
 */
package dravidor.client.android.camera.recorder.model;

import android.content.Context;

import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.io.IOException;

import dravidor.client.android.camera.recorder.RecorderCamera;
import dravidor.client.android.camera.recorder.encoder.IVideoEncoder;
import dravidor.client.android.camera.recorder.encoder.X264Encoder;
import dravidor.client.android.camera.utils.FFmpegUtils;

public class VideoPartModel {
	private File mOutH264File = null;
	private File mOutPCMFile = null;
	private File mOutTsFile = null;

	private boolean isRemove = false;

	/**
	 * Zero means nothing filled yet; the first fill sets a start time and later fills leave it
	 * alone.
	 */
	private long mStartFillFrameTime;
	private long mLastFillFrameTime;
	private long mStartFillAudioTime;
	private int mFillFrameCount;

	private RecorderCamera.PreviewParams mPreviewParams;
	private IVideoEncoder mDataEncoder;

	VideoPartModel(Context context, int videoPartId, File videoDir, int videoOutWidth, int videoOutHeight, RecorderCamera.PreviewParams previewParams) throws IOException {
		// Names join the parent folder name and the id, e.g. video_123_0/video_123_0.h264 for part
		// 0 of video_123.
		String videoPartName = videoDir.getName() + "_" + videoPartId;
		File videoPartDir = new File(videoDir, videoPartName);
		if (!videoPartDir.exists()) {
			videoPartDir.mkdirs();
		}

		mPreviewParams = previewParams;

		mOutH264File = new File(videoPartDir, videoPartName + ".h264");
		mOutPCMFile = new File(videoPartDir, videoPartName + ".pcm");
		mOutTsFile = new File(videoPartDir, videoPartName + ".ts");

		mDataEncoder = new X264Encoder(context);
		mDataEncoder.encoderBegin(mPreviewParams.cameraInfo,
				mPreviewParams.previewSize.width,
				mPreviewParams.previewSize.height,
				videoOutWidth,
				videoOutHeight,
				mOutH264File.getAbsolutePath(),
				mOutPCMFile.getAbsolutePath());
	}

	boolean fillFrame(byte[] buff) {
		mFillFrameCount++;
		if(mStartFillFrameTime == 0) {
			mStartFillFrameTime = System.currentTimeMillis();
		}
		mLastFillFrameTime = System.currentTimeMillis();
		return mDataEncoder.encoderCameraBuffer(buff);
	}

	boolean fillAudio(byte[] buffer) {
		if(mStartFillAudioTime == 0) {
			mStartFillAudioTime = System.currentTimeMillis();
		}
		return mDataEncoder.encoderAudioBuffer(buffer);
	}

	void fillEnd() {
		mDataEncoder.encoderEnd();
	}

	boolean recordDone() {
		// Start times stay 0 when no frame or no audio was filled, and are passed on unchanged.
		return FFmpegUtils.encodeTsVideo(mOutPCMFile,
				44100,
				mStartFillAudioTime,
				mOutH264File,
				mStartFillFrameTime,
				mOutTsFile);
	}

	void remove() {
		isRemove = true;
	}

	void cancelRemove() {
		isRemove = false;
	}

	File getOutTsFile() {
		return mOutTsFile;
	}

	void cleanTmpFile() {
		FileUtils.deleteQuietly(mOutH264File);
		FileUtils.deleteQuietly(mOutPCMFile);
		FileUtils.deleteQuietly(mOutTsFile);
	}
	public boolean isRemove() {
		return isRemove;
	}

	/**
	 * Returns the smaller of frame count times 50 ms and the wall time from first to last frame;
	 * e.g. 30 frames over 2000 ms give min(1500, 2000) = 1500.
	 */
	public long getDuration() {
		// each frame counts as at most 50 ms
		if(mStartFillFrameTime > 0) {
			if(mLastFillFrameTime > 0) {
				return Math.min(mFillFrameCount * 50, mLastFillFrameTime - mStartFillFrameTime);
			} else {
				return Math.min(mFillFrameCount * 50, System.currentTimeMillis() - mStartFillFrameTime);
			}
		}
		return 0;
	}

}

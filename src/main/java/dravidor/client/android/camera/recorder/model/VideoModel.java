/*
 * Keeps one recording as an ordered list of parts inside its own folder, named from
 * System.nanoTime when the model is built, which also fixes the final MP4 path. Callers add a
 * part, feed frames and audio to the newest part, end it, and may mark, unmark or delete it.
 * recordDone turns every part into a TS file and joins them into the MP4. Filling, ending and
 * removing only ever touch the last part, so parts behave like a stack.
 */
package dravidor.client.android.camera.recorder.model;

import android.content.Context;

import callara.client.android.utils.LogUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import dravidor.client.android.camera.recorder.RecorderCamera;
import dravidor.client.android.camera.utils.FFmpegUtils;

public class VideoModel {

	/**
	 * Oldest first; getLast is the newest part, the one every fill and remove call targets.
	 */
	private final LinkedList<VideoPartModel> mVideoParts = new LinkedList<VideoPartModel>();
	private File mVideoSaveDir;
	private File mOutMP4File = null;

	/**
	 * Next part number; it only grows until cleanAllParts resets it to 0, so a part added after
	 * deleteLastVideoPart gets a new number instead of the deleted one's.
	 */
	private int mCurrentPartId = 0;
	private int mVideoOutWidth, mVideoOutHeight;
	private long mVideoId;

	public VideoModel(File videoSaveDir, int videoOutWidth, int videoOutHeight) {
		mVideoOutWidth = videoOutWidth;
		mVideoOutHeight = videoOutHeight;
		mVideoId = System.nanoTime();
		String videoName = "video_" + mVideoId;

		mVideoSaveDir = new File(videoSaveDir, videoName);
		if (!mVideoSaveDir.exists()) {
			mVideoSaveDir.mkdirs();
		}
		mOutMP4File = new File(mVideoSaveDir, videoName + ".mp4");
	}

	public void addVideoPart(Context context, RecorderCamera.PreviewParams previewParams) throws IOException {
		LogUtils.d("demo", "addVideoPart-------------->");
		// The id is taken before the part's constructor runs, so an IOException there uses up a
		// number while the list stays unchanged.
		VideoPartModel videoPart = new VideoPartModel(context,
				mCurrentPartId++,
				mVideoSaveDir,
				mVideoOutWidth,
				mVideoOutHeight,
				previewParams);
		mVideoParts.add(videoPart);
	}

	public boolean hasVideoPart() {
		return mVideoParts != null && !mVideoParts.isEmpty();
	}

	public VideoPartModel getLastVideoPart() {
		if (mVideoParts == null || mVideoParts.isEmpty()) {
			return null;
		}

		return mVideoParts.getLast();
	}

	public boolean fillFrameToLastVideoPart(byte[] data) {
		VideoPartModel lastVideoPart = getLastVideoPart();
		if (lastVideoPart != null) {
			return lastVideoPart.fillFrame(data);
		}
		return false;
	}

	public boolean fillAudioToLastVideoPart(byte[] buffer) {
		VideoPartModel lastVideoPart = getLastVideoPart();
		if (lastVideoPart != null) {
			return lastVideoPart.fillAudio(buffer);
		}
		return false;
	}

	public void fillEndLastVideoPart() {
		VideoPartModel lastVideoPart = getLastVideoPart();
		if (lastVideoPart != null) {
			lastVideoPart.fillEnd();
			// Parts under 600 ms by VideoPartModel.getDuration are dropped along with their files;
			// a part that got no frames reports 0 and is always dropped.
			if (lastVideoPart.getDuration() < 600) {
				deleteLastVideoPart();
			}
		}
	}

	public boolean recordDone() {
		try {
			List<File> tsVideos = new ArrayList<File>();
			// Walks a copy of the list; the first part whose TS build fails ends the call with
			// false, and no MP4 is made.
			ArrayList<VideoPartModel> parts = new ArrayList<VideoPartModel>(mVideoParts);
			for (VideoPartModel videoPart : parts) {
				if (videoPart.recordDone()) {
					tsVideos.add(videoPart.getOutTsFile());
				} else {
					return false;
				}
			}
			return FFmpegUtils.concatVideo(tsVideos, mOutMP4File);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void removeLastVideoPart() {
		VideoPartModel lastVideoPart = getLastVideoPart();
		if (lastVideoPart != null) {
			// Only sets the part's remove mark; its files and its place in the list stay until
			// deleteLastVideoPart.
			lastVideoPart.remove();
		}
	}

	public boolean isLastVideoPartRemove() {
		VideoPartModel lastVideoPart = getLastVideoPart();
		if (lastVideoPart != null) {
			return lastVideoPart.isRemove();
		}
		return false;
	}

	public void cancelRemoveLastVideoPart() {
		VideoPartModel lastVideoPart = getLastVideoPart();
		if (lastVideoPart != null) {
			lastVideoPart.cancelRemove();
		}
	}

	public void deleteLastVideoPart() {
		VideoPartModel lastVideoPart = getLastVideoPart();
		if (lastVideoPart != null) {
			lastVideoPart.remove();
			lastVideoPart.cleanTmpFile();
			mVideoParts.remove(lastVideoPart);
		}
	}

	public void cleanAllParts() {
		ArrayList<VideoPartModel> parts = new ArrayList<VideoPartModel>(mVideoParts);
		for (VideoPartModel videoPart : parts) {
			if (videoPart != null) {
				videoPart.cleanTmpFile();
			}
		}
		mCurrentPartId = 0;
		mVideoParts.clear();

		// An empty or unlistable folder is deleted whole; otherwise only subfolders, which hold
		// the parts, are deleted, so top-level files such as the MP4 remain.
		File[] listFiles = mVideoSaveDir.listFiles();
		if(listFiles == null || listFiles.length == 0) {
			try {
				FileUtils.deleteDirectory(mVideoSaveDir);
			} catch (IOException e) {

			}
		} else {
			for (File f : listFiles) {
				if(f.isDirectory()) {
					try {
						FileUtils.deleteDirectory(f);
					} catch (IOException e) {

					}
				}
			}
		}
	}

	public File getTargetFile() {
		return mOutMP4File;
	}

	public List<VideoPartModel> getAllVideoPart() {
		return mVideoParts;
	}

	public long getDuration() {
		long duration = 0;
		ArrayList<VideoPartModel> parts = new ArrayList<VideoPartModel>(mVideoParts);
		for (VideoPartModel videoPart : parts) {
			if(videoPart != null) {
				duration += videoPart.getDuration();
			}
		}
		return duration;
	}

}

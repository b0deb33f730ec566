/*
 * Produces video thumbnails and cropped re-encodes with FFmpeg helpers for an account. Thumbnails
 * are cached per source video in cropVideoTmp/<hash of path> under the image-processing cache dir,
 * one JPEG per second offset, so later calls and the synchronous getVideoThumb lookup can reuse
 * them. clearAllVideoThumbs wipes that tree. The two crop methods write a timestamp-named MP4 plus
 * a .progress log under the video-record cache dir, while a second background task reads that log
 * through getFrame to estimate percent done until a shared flag marks the encode as finished. Each
 * public async method returns its Controller at once and reports through callNext, callComplete or
 * callError.
 */
package callara.client.android.library.controller;

import android.util.Log;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.controller.core.ProgressListener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.ReversedLinesFileReader;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dravidor.client.android.camera.RecordSurfaceView;
import dravidor.client.android.camera.jni.FFmpegKit;
import dravidor.client.android.camera.utils.FFmpegUtils;
import dravidor.client.android.controller.R;

public class VideoController extends BaseControllers {

	private VideoController() {
	}

	private static class SingletonHolder {
		public static final VideoController INSTANCE = new VideoController();
	}

	public static VideoController getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/** 清空所有视频缩略图 */
	public Controller clearAllVideoThumbs(Account account, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThread(new Runnable() {
			public void run() {
				try {
					// Only the thumbnail tree under the image-processing cache dir is removed;
					// crop outputs under the video-record cache dir stay. The directory is
					// recreated empty so later thumbnail writes find it in place.
					File dir = new File(account.getFileStoreManager().getImageProcessCacheDir(), "cropVideoTmp");
					if(dir.exists()){
						FileUtils.deleteDirectory(dir);
					}
					dir.mkdirs();
					callNext(controller, true);
					callComplete(controller);
				} catch (Exception e) {
					e.printStackTrace();
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2269)));
				}
			}
		});
		return controller;
	}

	/** 获取视频指定帧的缩略图 */
	public File getVideoThumb(Account account, String videoPath, int time) {
		// Synchronous cache lookup only. It returns the thumbnail for second time if
		// getVideoThumbs or a crop call already made it, and null otherwise; it never generates
		// one.
		File dir = new File(new File(account.getFileStoreManager().getImageProcessCacheDir(), "cropVideoTmp"), String.valueOf(videoPath.hashCode()));
		File thumb = new File(dir, time + ".jpg");
		if (thumb.exists()) {
			return thumb;
		}
		return null;
	}

	/**
	 * 获取视频指定帧的缩略图
	 * */
	public Controller getVideoThumbs(Account account, String videoPath, List<Integer> times, Listener<Integer> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThread(new Runnable() {
			@Override
			public void run() {
				try {
					File dir = new File(new File(account.getFileStoreManager().getImageProcessCacheDir(), "cropVideoTmp"), String.valueOf(videoPath.hashCode()));
					if (!dir.exists()) {
						dir.mkdirs();
					}
					int rotate = 0;
					int[] videoInfo = new int[5];
					// Index 2 of the info array is used as rotation only when getVideoInfo returns
					// 0. Otherwise thumbnails are captured with rotation 0.
					if (FFmpegKit.getVideoInfo(videoPath, videoInfo) == 0) {
						rotate = videoInfo[2];
					}
					// Each time is a second offset and also the file name, e.g. time 12 gives
					// 12.jpg. Cached thumbnails are reported even after cancel, because cancel is
					// checked only before a new capture. A failed capture is skipped without an
					// error, so the listener may get fewer times than requested and still see
					// complete.
					for (int time : times) {
						File thumb = new File(dir, time + ".jpg");
						if (thumb.exists()) {
							callNext(controller, time);
						} else {
							if (controller.isCancel()) {
								break;
							}
							boolean result = FFmpegUtils.captureSampleThumbnail(new File(videoPath), thumb, "100:-1", time, rotate);
							if (result) {
								callNext(controller, time);
							}
						}
					}
					callComplete(controller);
				} catch (ClientException e) {
					e.printStackTrace();
					callError(controller, e);
				} catch (Exception e) {
					e.printStackTrace();
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2269)));
				}
			}
		});
		return controller;
	}

	/**
	 * 异步生成视频首帧的缩略图，通过回调返回
	 * */
	public Controller getVideoThumb(Account account, String videoPath, Listener<File> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThread(new Runnable() {
			@Override
			public void run() {
				try {
					File dir = new File(new File(account.getFileStoreManager().getImageProcessCacheDir(), "cropVideoTmp"), String.valueOf(videoPath.hashCode()));
					if (!dir.exists()) {
						dir.mkdirs();
					}
					int rotate = 0;
					int[] videoInfo = new int[5];
					if (FFmpegKit.getVideoInfo(videoPath, videoInfo) == 0) {
						rotate = videoInfo[2];
					}
					// Fixed name shared by all first-frame requests for the same video. Deleting
					// it first forces a fresh capture at second 0 with the "480:-1" size, rather
					// than reusing an older file.
					File thumb = new File(dir, "thumb.jpg");
					thumb.delete();
					if (!FFmpegUtils.captureSampleThumbnail(new File(videoPath), thumb, "480:-1", 0, rotate)) {
						throw new ClientException(PetStringUtil.getString(R.string.pet_text_2269));
					}
					callNext(controller, thumb);
					callComplete(controller);
				} catch (ClientException e) {
					e.printStackTrace();
					callError(controller, e);
				} catch (Exception e) {
					e.printStackTrace();
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2269)));
				}
			}
		});
		return controller;
	}

	/**
	 * Uses the same cache layout and "100:-1" size as getVideoThumbs. It returns the target file
	 * even when the capture fails and the file doesn't exist, and returns null only if an
	 * exception is thrown.
	 */
	private File createVideoThumbs(Account account, String videoPath, int time) {
		try {
			File dir = new File(new File(account.getFileStoreManager().getImageProcessCacheDir(), "cropVideoTmp"), String.valueOf(videoPath.hashCode()));
			if (!dir.exists()) {
				dir.mkdirs();
			}
			int rotate = 0;
			int[] videoInfo = new int[5];
			if (FFmpegKit.getVideoInfo(videoPath, videoInfo) == 0) {
				rotate = videoInfo[2];
			}
			File thumb = new File(dir, time + ".jpg");
			if (!thumb.exists()) {
				FFmpegUtils.captureSampleThumbnail(new File(videoPath), thumb, "100:-1", time, rotate);
			}
			return thumb;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the FFmpeg progress log backwards in 4096-byte chunks and returns the number on the
	 * last line starting with frame=, e.g. 150 for frame=150. Returns 0 if no such line exists
	 * yet, and -1 on any error such as a missing log file, which ends the polling loop.
	 */
	private static int getFrame(String path) {
		int frame = 0;
		try {
			Charset charset = Charset.forName("UTF-8");
			ReversedLinesFileReader reverseChunkLogReader = new ReversedLinesFileReader(new File(path), 4096, charset);
			String line;
			String patternStr = "^frame=(\\d+)";
			Pattern pattern = Pattern.compile(patternStr);
			while ((line = reverseChunkLogReader.readLine()) != null) {
				Matcher m = pattern.matcher(line);
				if (m.find()) {
					frame = Integer.valueOf(m.group(1));
					break;
				}
			}
			reverseChunkLogReader.close();
		} catch (Exception e) {
			e.printStackTrace();
			frame = -1;
		}
		return frame;
	}

	/** 裁剪缩放视频：[居中缩放，裁剪，填充背景色] */
	public Controller cropVideoWithScaleCenter(final Account account, final String videoPath, final long start, final long end,
			final boolean isBlackBackground, Listener<File> listener, final ProgressListener progressListener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The one-second pause runs before any file is touched. An interrupt is only
					// logged, and the work continues.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				File baseDir = new File(account.getFileStoreManager().getVideoRecordCacheDir(), "cropVideoTmp");
				File dir = new File(baseDir, String.valueOf(videoPath.hashCode()));
				// The timestamp name keeps repeated crops of the same source apart inside one
				// directory and pairs each MP4 with its own .progress log.
				String timestampStr = String.valueOf(System.currentTimeMillis());
				final File output = new File(dir, timestampStr + ".mp4");
				final File progressOutPut = new File(dir, timestampStr + ".progress");
				// Set before the result callbacks and on every error path, so the polling task
				// leaves its loop once the encode is over.
				final AtomicBoolean isComplete = new AtomicBoolean(false);
				try {
					if (!dir.exists()) {
						dir.mkdirs();
					}
					int[] videoInfo = new int[5];
					// The return code is ignored here, and indexes 3 and 4 are read as the source
					// width and height.
					FFmpegKit.getVideoInfo(videoPath, videoInfo);
					int videoWidth = videoInfo[3];
					int videoHeight = videoInfo[4];
					runToAsyncThread(new Runnable() {
						@Override
						public void run() {
							while (!isComplete.get()) {
								int frame = getFrame(progressOutPut.getAbsolutePath());
								// Expected frames are max(45, whole seconds × 15); e.g. start 0
								// and end 10000 give 150, so frame 75 reports 50%. Integer
								// division truncates: a 2500 ms cut gives 2 × 15 = 30, which is
								// raised to 45. The result is clamped to 1..100 before being sent
								// as a fraction.
								int progress = (int) ((float) Math.max(1, frame)
										/ Math.max(45, (end - start) / 1000 * 15) * 100);
								progress = Math.max(1, Math.min(100, progress));
								Log.e("progress", "progress=" + progress);
								callProgress(controller, progressListener, progress / 100f);
								// Besides isComplete, polling also ends on cancel, on a getFrame
								// error, or once 100% has been reported.
								if (controller.isCancel() || frame == -1 || progress >= 100 || progress < 0) {
									break;
								}
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
								}
							}
						}
					}, 2000L);
					boolean result = FFmpegUtils.cropVideoWithScaleCenter(new File(videoPath), output, progressOutPut, videoWidth, videoHeight,
							RecordSurfaceView.RecordSize._480_480.getWidth(), start, end, isBlackBackground ? "black" : "white");
					File thumb = null;
					// A thumbnail at the start second is made only when the cut starts at 1000 ms
					// or later, and it is deleted again if the crop fails.
					if(start/1000 != 0){
						thumb = createVideoThumbs(account, videoPath, (int) (start/1000));
					}
					if (result) {
						isComplete.set(true);
						callNext(controller, output);
						callComplete(controller);
					} else {
						isComplete.set(true);
						// A failed encode leaves no partial MP4 behind.
						output.delete();
						if (thumb != null) {
							thumb.delete();
						}
						callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2271)));
					}
				} catch (Exception e) {
					// Errors from directory creation, probing or the encode also flag completion
					// and delete the output MP4 before reporting the generic crop error.
					isComplete.set(true);
					e.printStackTrace();
					output.delete();
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2271)));
				}
			}
		});
		return controller;
	}

	/** 裁剪缩放视频：[偏移，裁剪] */
	public Controller cropVideoWithOffset(final Account account, final String videoPath, final long start, final long end,
			final int offset, Listener<File> listener, final ProgressListener progressListener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				File baseDir = new File(account.getFileStoreManager().getVideoRecordCacheDir(), "cropVideoTmp");
				File dir = new File(baseDir, String.valueOf(videoPath.hashCode()));
				String timestampStr = String.valueOf(System.currentTimeMillis());
				final File output = new File(dir, timestampStr + ".mp4");
				final File progressOutPut = new File(dir, timestampStr + ".progress");
				final AtomicBoolean isComplete = new AtomicBoolean(false);
				try {
					if (!dir.exists()) {
						dir.mkdirs();
					}
					int[] videoInfo = new int[5];
					FFmpegKit.getVideoInfo(videoPath, videoInfo);
					int videoWidth = videoInfo[3];
					int videoHeight = videoInfo[4];
					runToAsyncThread(new Runnable() {
						@Override
						public void run() {
							while (!isComplete.get()) {
								int frame = getFrame(progressOutPut.getAbsolutePath());
								// Same estimate as the scale-center crop: start 5000 and end 20000
								// give 15 × 15 = 225 expected frames, so frame 45 reports 20%.
								int progress = (int) ((float) Math.max(1, frame)
										/ Math.max(45, (end - start) / 1000 * 15) * 100);
								progress = Math.max(1, Math.min(100, progress));
								callProgress(controller, progressListener, progress / 100f);
								if (controller.isCancel() || frame == -1 || progress >= 100 || progress < 0) {
									break;
								}
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
								}
							}
						}
					}, 2000L);

					// Same flow as cropVideoWithScaleCenter. Only the FFmpeg call differs, taking
					// a pixel offset instead of a background colour, while the progress polling,
					// start thumbnail and cleanup are identical.
					boolean result = FFmpegUtils.cropVideoWithOffset(new File(videoPath), output, progressOutPut, videoWidth, videoHeight,
							RecordSurfaceView.RecordSize._480_480.getWidth(), start, end, offset);
					File thumb = null;
					if(start/1000 != 0){
						thumb = createVideoThumbs(account, videoPath, (int) (start/1000));
					}
					if (result) {
						isComplete.set(true);
						callNext(controller, output);
						callComplete(controller);
					} else {
						isComplete.set(true);
						output.delete();
						if (thumb != null) {
							thumb.delete();
						}
						callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2271)));
					}
				} catch (Exception e) {
					// Flagging completion first stops the polling task before the error is
					// reported.
					isComplete.set(true);
					e.printStackTrace();
					output.delete();
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2271)));
				}
			}
		});
		return controller;
	}

}

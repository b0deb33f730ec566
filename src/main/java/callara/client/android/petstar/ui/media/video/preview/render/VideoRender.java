/*
 * Renders an edited video to a new file on a background executor. FFmpegProcess decodes the source
 * and calls back for each frame. onPrepare sizes an offscreen PixelBuffer and one IntBuffer whose
 * array is handed back, and onFrameAvailable runs the GPU filter with stickers over that same
 * buffer. Audio is added next: background music is mixed in, or the source's AAC track is
 * extracted and re-muxed. Sticker sounds, delayed to their start times, are then mixed on top, and
 * a thumbnail is captured. Listener calls are posted to the main thread, and intermediate files
 * are deleted in the finally block.
 */
package callara.client.android.petstar.ui.media.video.preview.render;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.filter.GPUVideoFilter;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.sticker.GpuVideoSticker;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.util.VideoFilterUtils;
import callara.client.android.petstar.ui.media.video.preview.model.PreviewVideoModel;
import callara.client.android.petstar.ui.media.video.preview.model.StickerModel;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.PixelBuffer;
import jp.co.cyberagent.android.GPUImageRenderer;

import dravidor.client.android.camera.jni.FFmpegProcess;
import dravidor.client.android.camera.utils.FFmpegUtils;

public class VideoRender {

    private Context mContext;
    private PreviewVideoModel mModel;

    private GPUVideoFilter mVideoFilter;
    private PixelBuffer mPixelBuffer;
    private GPUImageRenderer mRenderer;

    /**
     * Allocated once in onPrepare and shared with the native side through array(); the same buffer
     * is the renderer input and receives the rendered pixels.
     */
    private IntBuffer mVideoRenderBuffer = null;
    private int mDuration;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Set from onPrepare; mFrameCount is the denominator for frame progress.
     */
    private int mFrameCount;

    /**
     * The filter and renderer are built at once, but the PixelBuffer waits for onPrepare because
     * it needs the decoded frame size.
     */
    public VideoRender(Context context, PreviewVideoModel module) {
        this.mContext = context;
        this.mModel = module;
        mVideoFilter = VideoFilterUtils.getVideoFilter(context, module.filter, false);
        mVideoFilter.setStickers(getGpuStickers(module.stickers));
        mRenderer = new GPUImageRenderer(mVideoFilter);
    }

    private List<GpuVideoSticker> getGpuStickers(List<StickerModel> stickers) {
        List<GpuVideoSticker> list = new ArrayList<>();
        for (StickerModel model : stickers) {
            list.add(new GpuVideoSticker(model));
        }
        return list;
    }

    /**
     * Returns at once; the result arrives through the listener, and each run ends with onComplete
     * or onFail.
     */
    public void processVideo(ProcessListener listener) {

        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                callOnStart(listener);

                File sourceVideoFile = new File(mModel.videoPath);

                // Every intermediate file is added here so the finally block removes it, on
                // success, on early return and on exception.
                List<File> junks = new ArrayList<File>();

                try {
                    // 先进行滤镜处理视频，得到h264文件
                    File h264File = new File(sourceVideoFile.getParent(), sourceVideoFile.getName() + ".yc.source.h264");
                    junks.add(h264File);

                    FFmpegProcess.process(sourceVideoFile.getAbsolutePath(), h264File.getAbsolutePath(), new FFmpegProcess.Callback() {

                        @Override
                        public int[] onPrepare(int outputWidth, int outputHeight, int frameCount, int duration, int bufferSize) {
                            mDuration = duration;
                            mVideoWidth = outputWidth;
                            mVideoHeight = outputHeight;
                            mFrameCount = frameCount;
                            // The PixelBuffer and the IntBuffer are created only when still null,
                            // so a later onPrepare call reuses them with the first sizes.
                            if (mPixelBuffer == null) {
                                mPixelBuffer = new PixelBuffer(outputWidth, outputHeight);
                                mPixelBuffer.setRenderer(mRenderer);
                            }
                            if (mVideoRenderBuffer == null) {
                                mVideoRenderBuffer = IntBuffer.allocate(bufferSize);
                            }
                            return mVideoRenderBuffer.array();
                        }

                        @Override
                        public boolean onFrameAvailable(int frameIndex, int timeMs) {
                            renderFrame(timeMs);
                            // Frame decoding covers 0..90 percent, e.g. frame 45 of 100 gives 40;
                            // later stages report 95, 98 and 99.
                            callOnProgress(listener, (int) (frameIndex * 1.0f / mFrameCount * 90));
                            return true;
                        }
                    });

                    // The GL pixel buffer is destroyed and the frame buffer dropped as soon as
                    // decoding ends, before the slower audio steps.
                    release();
                    if (mVideoRenderBuffer != null) {
                        mVideoRenderBuffer.clear();
                        mVideoRenderBuffer = null;
                    }

                    File composeFile = null;

                    // With background music, the music is mixed with the h264 stream into an mp4;
                    // the music and video lengths are passed in from getMediaDuration, which gives
                    // 0 when it can't read one.
                    if (mModel.hasBackgroundMusic()) {
                        //有背景音乐
                        composeFile = new File(sourceVideoFile.getParent(), sourceVideoFile.getName() + ".yc.background.mp4");
                        File bgMusicFile = new File(mModel.backgroundMusic.path);
                        int bgMusicDuration = getMediaDuration(bgMusicFile.getAbsolutePath());
                        int videoDuration = getMediaDuration(sourceVideoFile.getAbsolutePath());

                        File bxAudioTmpOutFile = new File(sourceVideoFile.getParent(), sourceVideoFile.getName() + ".yc.background.tmp.aac");
                        File bgMusicCutOutFile = new File(sourceVideoFile.getParent(), sourceVideoFile.getName() + ".yc.background.crop.tmp.aac");

                        junks.add(bxAudioTmpOutFile);
                        junks.add(bgMusicCutOutFile);

                        // 将背景音乐添加到视频文件中,得到mp4文件
                        if (FFmpegUtils.amixBackgroundAudioToVideo(bgMusicFile, bxAudioTmpOutFile, bgMusicCutOutFile, h264File, bgMusicDuration, videoDuration, composeFile)) {
                            callOnProgress(listener, 95);
                        }else {
                            ExceptionLogUtils.postCatchedException("Video", "添加背景音乐失败");
                            callOnFail(listener, new ClientException(PetStringUtil.getString(R.string.render_video_error)));
                            return;
                        }
                    }else {
                        // Without background music, the source's own audio is extracted to AAC and
                        // muxed with the filtered h264.
                        File sourceAACFile = new File(sourceVideoFile.getParent(), sourceVideoFile.getName() + ".yc.source.aac");
                        junks.add(sourceAACFile);
                        //抽出原始音频文件
                        if (FFmpegUtils.resolveAAC(sourceVideoFile, sourceAACFile)) {
                            composeFile = new File(sourceVideoFile.getParent(), sourceVideoFile.getName() + ".yc.hasaudio.mp4");
                            // 将原始音频添加到视频文件中
                            if (FFmpegUtils.composeH264AndAAC(h264File, sourceAACFile, composeFile)) {
                                callOnProgress(listener, 95);
                            } else {
                                ExceptionLogUtils.postCatchedException("Video", "合并音频原始音乐失败");
                                callOnFail(listener, new ClientException(PetStringUtil.getString(R.string.render_video_error)));
                                return;
                            }
                        } else {
                            ExceptionLogUtils.postCatchedException("Video", "抽出音频原始音乐失败");
                            callOnFail(listener, new ClientException(PetStringUtil.getString(R.string.render_video_error)));
                            return;
                        }
                    }

                    // Stops with a failure if no composed mp4 exists or FileUtils.checkFile
                    // rejects it.
                    if (composeFile == null || !FileUtils.checkFile(composeFile)) {
                        callOnFail(listener, new ClientException(PetStringUtil.getString(R.string.render_video_error)));
                        return;
                    }

                    if (mModel.hasSticker()) {
                        //存在贴纸
                        //对贴纸进行声音合成
                        List<File> stickerAudios = new ArrayList<>();
                        for (int i = 0 ; i < mModel.stickers.size() ; i++) {
                            StickerModel sticker = mModel.stickers.get(i);
                            //存在贴纸音频
                            if (!TextUtils.isEmpty(sticker.stickerBean.getMusicPath())) {
                                // 如果贴纸不是从起始帧开始，需要延迟这个时长
                                if (sticker.getStartTime() > 0) {
                                    // The delayed copy is named by the sticker's list index; if
                                    // the delay step fails, that sticker's sound is left out
                                    // without failing the run.
                                    File delayAudio = new File(sourceVideoFile.getParent(), i + ".yc.sticker.aac");
                                    boolean result = FFmpegUtils.adelayAudio(new File(sticker.stickerBean.getMusicPath()), sticker.getStartTime(), delayAudio);
                                    if (result) {
                                        junks.add(delayAudio);
                                        stickerAudios.add(delayAudio);
                                    }
                                } else {
                                    // A sticker starting at 0 uses its asset file directly, and it
                                    // is not added to junks so the asset is not deleted.
                                    stickerAudios.add(new File(sticker.stickerBean.getMusicPath()));
                                }
                            }
                        }
                        if (!stickerAudios.isEmpty()) {
                            //存在贴纸音频的情况下才进行合成
                            callOnProgress(listener, 98);
                            File stickerOutFile = new File(sourceVideoFile.getParent(), sourceVideoFile.getName() + ".yc.sticker.mp4");
                            boolean result = FFmpegUtils.amixAudiosToVideo(composeFile, stickerAudios, stickerOutFile);
                            if (result) {
                                // The previous mp4 becomes junk only after mixing succeeds, so
                                // composeFile always points at an existing result.
                                junks.add(composeFile);
                                composeFile = stickerOutFile;
                            } else {
                                ExceptionLogUtils.postCatchedException("Video", "添加贴纸音乐失败");
                                callOnFail(listener, new ClientException(PetStringUtil.getString(R.string.render_video_error)));
                                return;
                            }
                        }
                    }

                    callOnProgress(listener, 99);

                    // The thumbnail name uses System.nanoTime and is not in junks, because it is
                    // returned to the listener.
                    File photoFile = new File(sourceVideoFile.getParent(),  System.nanoTime() + ".thumb.jpg");

                    // Size is passed as width x height text, e.g. "720x1280", with 1 as the last
                    // argument.
                    boolean result = FFmpegUtils.captureThumbnail(composeFile, photoFile, mVideoWidth + "x" + mVideoHeight, 1);
                    if (result) {
                        callOnComplete(listener, composeFile, photoFile);
                    }else {
                        callOnFail(listener, new ClientException(PetStringUtil.getString(R.string.render_video_thumb_error)));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    callOnFail(listener, new ClientException(PetStringUtil.getString(R.string.render_video_error)));
                }finally {
                    deleteFiles(junks);
                }

            }
        });
    }

    /**
     * Reads the duration in milliseconds from metadata; a missing value makes Integer.valueOf
     * throw, so any failure returns 0. The retriever is released in every case.
     */
    private static int getMediaDuration(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            Integer duration = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            return duration;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Each callOn helper ignores a null listener and posts the call to the main thread, so
     * listeners can update UI directly.
     */
    private void callOnStart(final ProcessListener listener) {
        if (listener == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
    }

    private void callOnProgress(final ProcessListener listener, final int progress) {
        if (listener == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(progress);
            }
        });
    }

    private void callOnComplete(final ProcessListener listener, final File video, final File thumb) {
        if (listener == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(video, thumb);
            }
        });
    }

    private void callOnFail(final ProcessListener listener, final ClientException e) {
        if (listener == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                listener.onFail(e);
            }
        });
    }

    private void deleteFiles(List<File> files) {
        for (File file : files) {
            FileUtils.deleteQuietly(file);
        }
    }

    /**
     * Rewinding to position 0 lets the renderer read the whole frame. setFrame gives the filter
     * the current time so it can pick sticker frames, and convertRgbaData writes the rendered
     * pixels back into the same buffer.
     */
    private void renderFrame(int timeMs) {
        mVideoRenderBuffer.position(0);

        mVideoFilter.setFrame(timeMs, mDuration);
        mRenderer.setImageBuffer(mVideoRenderBuffer, mVideoWidth, mVideoHeight);
        mPixelBuffer.convertRgbaData(mVideoRenderBuffer);
    }

    /**
     * Requires onPrepare to have created the PixelBuffer.
     */
    public void release() {
        mPixelBuffer.destroy();
    }

    /**
     * Progress runs 0..90 during frames, then 95, 98 when sticker audio is mixed, and 99 before
     * the thumbnail.
     */
    public interface ProcessListener {
        public void onStart();
        public void onProgress(int progress);
        public void onComplete(File video, File thumb);
        public void onFail(ClientException e);
    }
}

/*
 * Plays a video through an IjkMediaPlayer onto a GL surface so each decoded frame passes through a
 * GPUVideoFilter chain, with an optional second player for looping background music. When the
 * renderer reports its SurfaceTexture, the video player is bound to it and prepared. Each new
 * frame then pushes position and remaining time into the filter and requests a render. setVideoUri
 * must run before that surface callback, because it supplies the path and the trimmed duration.
 * start, pause and seekTo drive both players together.
 */
package callara.client.android.petstar.ui.media.video.preview.gpuvideo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;

import callara.client.android.petstar.ui.media.video.preview.gpuvideo.filter.GPUVideoFilter;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.sticker.GpuVideoSticker;
import callara.client.android.petstar.ui.media.video.preview.model.BackgroundMusicModel;
import callara.client.android.petstar.ui.media.video.preview.model.StickerModel;
import callara.client.android.utils.LogUtils;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import dravidor.client.android.camera.jni.FFmpegKit;

public class GPUVideoView extends GLSurfaceView {

    private GPUVideo mGPUVideo;
    private IjkMediaPlayer mVideoPlayer;
    private IjkMediaPlayer mSoundPlayer;
    private String mPath;
    /**
     * Trimmed length from setVideoUri, used as the end point when the filter computes remaining
     * time.
     */
    private int mDuration;
    private GPUVideoFilter mFilter;
    /**
     * Set in each player's prepared callback and cleared on completion or release; the completion
     * handlers only restart a player while its flag is set.
     */
    private boolean mHasVideoPrepare;
    private boolean mHasSoundPrepare;

    public GPUVideoView(Context context) {
        super(context);
        init();
    }

    public GPUVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private OnVideoUpdateListener mListener;
    public void setVideoListener(OnVideoUpdateListener listener){
        mListener = listener;
    }

    private void init() {
        mVideoPlayer = new IjkMediaPlayer();
        mVideoPlayer.setLooping(true);
        mGPUVideo = new GPUVideo(getContext());
        mGPUVideo.setGLSurfaceView(this);
        mGPUVideo.setSurfaceCreateListener(new GPUVideoRenderer.SurfaceCreateListener() {
            @Override
            public void onSurfaceCreate(SurfaceTexture surfaceTexture) {
                // Runs for each decoded frame: reports progress, updates the filter only once it
                // is initialized, and requests a render, plus a second request while the video is
                // not playing.
                surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                    @Override
                    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                        if (mListener != null){
                            mListener.onVideoProgress(getCurrentPosition(), isPlaying());
                        }

                        if (mFilter != null && mFilter.isInitialized()){
                            mFilter.setFrame(getCurrentPosition(), getVideoDuration());
                        }
                        requestRender();
                        if (!mVideoPlayer.isPlaying()) {
                            requestRender();
                        }
                    }
                });
                try {
                    // Reads mPath here, so setVideoUri must already have been called when the
                    // surface is created.
                    mVideoPlayer.setDataSource(mPath);
                    mVideoPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer mp) {
                            mHasVideoPrepare=true;
                            if (mp != null) {
                                mGPUVideo.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                            }
                            // seekTo also rewinds the music player when one exists.
                            seekTo(0);
                            if (mListener != null){
                                mListener.onVideoInit(getVideoDuration());
                            }
                        }
                    });
                    mVideoPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer mp) {
                            // Clears the flag, then stops and re-prepares the player so onPrepared
                            // runs again and seeks to zero; an IllegalStateException from a player
                            // in the wrong state is swallowed.
                            if(mHasVideoPrepare) {
                                mHasVideoPrepare=false;
                                try {
                                    mp.stop();
                                    mp.prepareAsync();
                                } catch (IllegalStateException e) {

                                }
                            }
                        }
                    });
                    Surface surface = new Surface(surfaceTexture);
                    mVideoPlayer.setSurface(surface);
                    mVideoPlayer.prepareAsync();
                    surface.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private int getVideoDuration(){
        return mDuration;
    }


    public void setVideoUri(String path) {
        mPath = path;
        // FFmpegKit fills the array, and index 1 is taken as the duration.
        int[] videoInfo = new int[5];
        FFmpegKit.getVideoInfo(path, videoInfo);
        mDuration = videoInfo[1];
        // Cuts the remainder past a multiple of 100, but at least 80: 10050 has remainder 50, so
        // 80 is cut to give 9970; 10090 has remainder 90, giving 10000.
        int last = mDuration % 100;
        final int tail = last <=80?80:last;
        mDuration = mDuration - tail;
    }

    public void setFilter(GPUVideoFilter filter) {
        mFilter = filter;
        mGPUVideo.setFilter(filter);
    }

    public void addStickerPreview(StickerModel model){
        // Requires setFilter to have been called first, since mFilter is used without a null
        // check.
        mFilter.addSticker(new GpuVideoSticker(model));
    }

    public void setBackgroundMusic(BackgroundMusicModel model){
        try {
            // Any previous music player is stopped and released first, so a null model or empty
            // path just removes the music.
            releaseSoundPlayer();
            if (model == null || TextUtils.isEmpty(model.path)){
                return;
            }
            mSoundPlayer = new IjkMediaPlayer();
            mSoundPlayer.setDataSource(model.path);
            mSoundPlayer.setVolume(1.0f, 1.0f);
            mSoundPlayer.setLooping(true);
            mSoundPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    mHasSoundPrepare=true;
                    seekTo(0);
                }
            });
            mSoundPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    if(mHasSoundPrepare) {
                        mHasSoundPrepare=false;
                        try {
                            mp.stop();
                            mp.prepareAsync();
                        } catch (IllegalStateException e) {

                        }
                    }
                }
            });
            mSoundPlayer.prepareAsync();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseSoundPlayer(){
        if (mSoundPlayer != null){
            mSoundPlayer.stop();
            mSoundPlayer.release();
            mSoundPlayer = null;
        }
    }

    public void start() {
        // Music starts only if it exists and is idle; in every other case, including music already
        // playing, the video volume is set to full.
        if (mSoundPlayer != null && !mSoundPlayer.isPlaying()){
            mSoundPlayer.start();
        }else {
            mVideoPlayer.setVolume(1.0f, 1.0f);
        }

        LogUtils.d("demo","isPlaying--------->>>");
        // onVideoPlay fires only when the video goes from stopped to playing, so repeated start
        // calls don't repeat it.
        if (!mVideoPlayer.isPlaying()) {
            mVideoPlayer.start();
            LogUtils.d("demo","start--------->>>");
            if (mListener != null){
                mListener.onVideoPlay();
            }
        }
    }

    public void pause() {
        if (mVideoPlayer.isPlaying()) {
            mVideoPlayer.pause();
            if (mListener != null){
                mListener.onVideoPause();
            }
        }

        if (mSoundPlayer != null && mSoundPlayer.isPlaying()){
            mSoundPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mVideoPlayer.isPlaying();
    }

    public void release() {
        // Clearing the prepared flags keeps the completion handlers from re-preparing the players.
        mGPUVideo.deleteImage();
        mVideoPlayer.release();
        if (mSoundPlayer != null){
            mSoundPlayer.release();
        }
        mHasVideoPrepare=false;
        mHasSoundPrepare=false;
    }

    public void seekTo(final int time){
        mVideoPlayer.seekTo(time);
        if (mSoundPlayer != null){
            mSoundPlayer.seekTo(time);
        }
    }

    public int getCurrentPosition(){
        try {
            // Returns 0 when the player is in a state that rejects position queries.
            return (int)mVideoPlayer.getCurrentPosition();
        }catch (IllegalStateException e){

        }
        return 0;
    }

    /**
     * Progress arrives once per decoded frame, init once the video is prepared with the trimmed
     * duration, and play or pause only on real state changes.
     */
    public interface OnVideoUpdateListener{
        void onVideoProgress(int current, boolean isPlaying);
        void onVideoPlay();
        void onVideoPause();
        void onVideoInit(int duration);
    }
}

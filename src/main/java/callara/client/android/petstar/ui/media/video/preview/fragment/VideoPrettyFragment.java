/*
 * Plays the video at the path given in the arguments inside a GPUVideoView and keeps four views in
 * step with its position: the thumbnail strip, the progress bar, the sticker handle layout and the
 * sticker overlay. Playback reports back through onVideoInit, onVideoProgress, onVideoPlay and
 * onVideoPause; user seeks from the strip or the bar come in through onVideoSeek, and each view
 * that did not send the seek is updated. Stickers are kept in mStickerList (at most 10) and
 * mirrored in both sticker layouts, and choosing one moves playback into its time window. Sticker
 * sounds go through a SoundPool that is created on first use. getVideoPreviewModel gathers path,
 * stickers, filter and music for the host.
 */
package callara.client.android.petstar.ui.media.video.preview.fragment;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import callara.client.android.exception.ClientException;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.VideoPrettyActivity;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.GPUVideoView;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.util.VideoFilterUtils;
import callara.client.android.petstar.ui.media.video.preview.model.BackgroundMusicModel;
import callara.client.android.petstar.ui.media.video.preview.model.FilterModel;
import callara.client.android.petstar.ui.media.video.preview.model.PreviewVideoModel;
import callara.client.android.petstar.ui.media.video.preview.model.StickerModel;
import callara.client.android.petstar.ui.media.video.preview.model.StickerResourceBean;
import callara.client.android.petstar.ui.media.video.widget.BaseStickerView;
import callara.client.android.petstar.ui.media.video.widget.OnVideoSeekListener;
import callara.client.android.petstar.ui.media.video.widget.StickerHandleLayout;
import callara.client.android.petstar.ui.media.video.widget.StickerHandleView;
import callara.client.android.petstar.ui.media.video.widget.VideoProgressLayout;
import callara.client.android.petstar.ui.media.video.widget.VideoStickerLayout;
import callara.client.android.petstar.ui.media.video.widget.VideoThumbLayout;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于控制视频播放和更新贴纸在视频上层显示
 */
public class VideoPrettyFragment extends PetstarFragment implements GPUVideoView.OnVideoUpdateListener,
        OnVideoSeekListener, BaseStickerView.OnStickerListener, StickerHandleView.OnStickerHandleListener {
    /**
     * Key of the arguments entry holding the video path. Arguments must be set before the view is
     * created, since they are read without a null check.
     */
    public static final String PATH = "path";
    /**
     * 封面进度layout
     */
    private VideoThumbLayout mVideoThumbLayout;
    /**
     * 动态设置进度layout
     */
    private VideoProgressLayout mProgressLayout;
    /**
     * 绘制视频内容
     */
    private GPUVideoView mGpuVideoView;
    /**
     * 加载贴纸
     */
    private VideoStickerLayout mVideoStickerLayout;
    /**
     * 显示调整贴图工具
     */
    private StickerHandleLayout mStickerHandleLayout;
    /**
     * 视频文件路径
     */
    private String mPath;
    /**
     * 视频总时长
     */
    private int mDuration;
    /**
     * 视频贴纸列表
     */
    private List<StickerModel> mStickerList = new ArrayList<>();
    /**
     * 贴纸声音播放
     */
    private SoundPool mSoundPool;
    /**
     * Sound file path mapped to its SoundPool id and load state. An entry is added when loading
     * starts and removed if loading fails, so a failed path is tried again on its next request.
     */
    private Map<String, LoadSound> mLoadedSound = new HashMap<>();
    /**
     * Null until setFilter is called; copied as it is into the preview model.
     */
    private FilterModel mFilterModel;
    /**
     * Null until setBackgroundMusic is called.
     */
    private BackgroundMusicModel mMusicModel;
    private ImageView mPlayImageView;

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_pretty_layout, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        mPath = bundle.getString(PATH);
        mGpuVideoView = (GPUVideoView) view.findViewById(R.id.video_view);
        mGpuVideoView.setVideoListener(this);
        mGpuVideoView.setVideoUri(mPath);

        //控制视频播放和隐藏操作面板
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!hidePanel()) {
                    if (mGpuVideoView.isPlaying()) {
                        mGpuVideoView.pause();
                    } else {
                        mGpuVideoView.start();
                    }
                }
            }
        };
        mGpuVideoView.setOnClickListener(onClickListener);
        mPlayImageView = (ImageView) view.findViewById(R.id.play);
        mPlayImageView.setOnClickListener(onClickListener);
        mProgressLayout = (VideoProgressLayout) view.findViewById(R.id.seek_layout);
        mProgressLayout.setOnVideoSeekListener(this);
        mVideoThumbLayout = (VideoThumbLayout) view.findViewById(R.id.thumb_layout);
        mVideoThumbLayout.setOnVideoSeekListener(this);
        mVideoStickerLayout = (VideoStickerLayout) view.findViewById(R.id.sticker_layout);
        mVideoStickerLayout.setOnStickerListener(this);
        // Looked up inside the thumbnail layout, not the fragment root, because the handle layout
        // is nested there.
        mStickerHandleLayout = (StickerHandleLayout) mVideoThumbLayout.findViewById(R.id.sticker_handle_layout);
        mStickerHandleLayout.setOnStickerHandleListener(this);
    }

    /**
     * The play icon is shown only while paused. It is driven by the onVideoPause and onVideoPlay
     * callbacks, so it follows real player state rather than the taps.
     */
    private void refreshPlayView() {
        mPlayImageView.setVisibility(mGpuVideoView.isPlaying() ? View.GONE : View.VISIBLE);
    }

    /**
     * 添加贴纸
     */
    public void addSticker(StickerResourceBean stickerResourceBean) throws ClientException {
        // Playback pauses before the limit check, so a rejected eleventh sticker still leaves the
        // video paused.
        if (mGpuVideoView.isPlaying()) {
            mGpuVideoView.pause();
        }
        StickerModel model = new StickerModel(stickerResourceBean, mGpuVideoView.getCurrentPosition());
        // Clamps the start so the whole sticker fits before the end of the video. With duration
        // 10000 and sticker length 3000, a position of 8500 gives min(8500, 7000) = 7000. A
        // sticker longer than the video gives a negative bound, which max(0, ...) turns into 0; so
        // does any add before onVideoInit, while mDuration is still 0.
        model.startTime = Math.max(0, Math.min(model.startTime, mDuration - stickerResourceBean.getSickerDuration()));
        if (mStickerList.size() == 10) {
            ToastUtils.show(getContext(), R.string.no_more_sticker);
            return;
        }
        // Adds the sticker to the overlay, the list and the handle layout in turn. choiceSticker
        // then selects it and, when needed, seeks to its start.
        mVideoStickerLayout.addSticker(model);
        mStickerList.add(model);
        mStickerHandleLayout.addSticker(model);
        choiceSticker(model);
        playSound(stickerResourceBean.getMusicPath());
    }

    /**
     * 拖动进度
     */
    @Override
    public void onVideoSeek(View view, int curPosition, boolean isTrack) {
        // Any seek pauses playback first, so onVideoProgress cannot overwrite the dragged position
        // while the user scrubs.
        mGpuVideoView.pause();
        if (view.equals(mVideoThumbLayout)) {
            mProgressLayout.setProgress(curPosition);
        } else if (view.equals(mProgressLayout)) {
            mVideoThumbLayout.setProgress(curPosition);
        }
        // The video is seeked only when isTrack is true; otherwise only the views move.
        if (isTrack) {
            mGpuVideoView.seekTo(curPosition);
        }
        // The last argument is true when the position is at or past the end of the video.
        mStickerHandleLayout.setProgress(curPosition, mDuration);
        mVideoStickerLayout.setProgress(curPosition, mGpuVideoView.isPlaying(), mDuration <= curPosition);
    }


    /**
     * 选中的贴纸不存在当前位置，把进度条跳转到贴纸叠加的位置上-----------
     */
    private void choiceSticker(StickerModel sticker) {
        // isExist is true when the current position lies outside the sticker's window [start,
        // start + length], inclusive at both ends. With start 2000 and length 1000, position 3500
        // gives 1500 > 1000, so every view and the video jump to 2000. Position 3000 gives exactly
        // 1000, which is still inside, so nothing moves.
        mGpuVideoView.pause();
        int startTime = sticker.startTime;
        boolean isExist = mGpuVideoView.getCurrentPosition() < startTime ||
                mGpuVideoView.getCurrentPosition() - startTime > sticker.stickerBean.getSickerDuration();
        if (isExist) {
            mStickerHandleLayout.setProgress(startTime, mDuration);
            mVideoStickerLayout.setProgress(startTime, false, mDuration <= startTime);
            mProgressLayout.setProgress(startTime);
            mVideoThumbLayout.setProgress(startTime);
            mGpuVideoView.seekTo(startTime);
        }
        // Selection is always applied in both layouts, whether or not a jump happened.
        mVideoStickerLayout.choiceSticker(sticker);
        mStickerHandleLayout.choiceSticker(sticker);
    }

    @Override
    public void onTouch(StickerModel sticker) {
        // The panel is closed after selecting; the result of hidePanel is not needed here.
        choiceSticker(sticker);
        hidePanel();
    }

    private boolean hidePanel() {
        // The cast needs a VideoPrettyActivity host; any other activity type throws
        // ClassCastException.
        if (getActivity() != null) {
            return ((VideoPrettyActivity) getActivity()).hidePanel();
        } else {
            return true;
        }
    }

    @Override
    public void onDelete(StickerModel sticker) {
        // Removing from the list frees a slot under the limit of 10 in addSticker.
        mStickerList.remove(sticker);
        mVideoStickerLayout.removeSticker(sticker);
        mStickerHandleLayout.removeSticker(sticker);
    }

    @Override
    public void onStickerFrameUpdate(StickerModel sticker, int currentIndex) {
        // Replays the sticker sound only when frame index 1 is shown during playback, so scrubbing
        // while paused stays silent.
        if (currentIndex == 1 && mGpuVideoView.isPlaying()) {
            playSound(sticker.stickerBean.getMusicPath());
        }
    }

    @Override
    public void onStickerChoice(StickerModel sticker) {
        choiceSticker(sticker);
    }

    @Override
    public void onStickerMove(StickerModel sticker) {
        // Moving a sticker re-selects it, which also pulls the position back into its window if
        // needed.
        choiceSticker(sticker);
    }

    /**
     * mDuration is 0 until this runs. The thumbnail strip, progress bar and handle layout are set
     * up from it here, and playback starts automatically.
     */
    @Override
    public void onVideoInit(int duration) {
        mDuration = duration;
        mVideoThumbLayout.initData(mPath, mDuration);
        mProgressLayout.init(mDuration);
        mStickerHandleLayout.setProgress(0, mDuration);
        mGpuVideoView.start();
    }

    @Override
    public void onVideoProgress(int curPosition, boolean isPlaying) {
        // Updates are pushed only while playing, so a paused position set by a seek is left alone.
        if (isPlaying) {
            mVideoStickerLayout.setProgress(curPosition, true, curPosition >= mDuration);
            mStickerHandleLayout.setProgress(curPosition, mDuration);
            mProgressLayout.setProgress(curPosition);
            mVideoThumbLayout.setProgress(curPosition);
        }
    }

    /**
     * Installs the new filter, then restarts playback from the beginning so the whole video is
     * previewed with it.
     */
    public void setFilter(FilterModel model) {
        mFilterModel = model;
        mGpuVideoView.setFilter(VideoFilterUtils.getVideoFilter(getContext(), model, true));
        mGpuVideoView.pause();
        mGpuVideoView.seekTo(0);
        mGpuVideoView.start();
    }

    /**
     * Same restart sequence as setFilter, so the music and the picture start together from 0.
     */
    public void setBackgroundMusic(BackgroundMusicModel model) {
        mMusicModel = model;
        mGpuVideoView.setBackgroundMusic(model);
        mGpuVideoView.pause();
        LogUtils.d("demo", "pause--------->>>");
        mGpuVideoView.seekTo(0);
        LogUtils.d("demo", "seekTo--------->>>");
        mGpuVideoView.start();
    }


    /**
     * stickers holds the live mStickerList reference, not a copy, so later adds and deletes show
     * up in a model returned earlier.
     */
    public PreviewVideoModel getVideoPreviewModel() {
        PreviewVideoModel model = new PreviewVideoModel();
        model.backgroundMusic = mMusicModel;
        model.videoPath = mPath;
        model.stickers = mStickerList;
        model.filter = mFilterModel;
        return model;
    }

    public void start() {
        mGpuVideoView.start();
    }

    public void pause() {
        mGpuVideoView.pause();
    }

    /**
     * Stops playback whenever the fragment pauses; it is not resumed automatically.
     */
    @Override
    public void onSafePause() {
        super.onSafePause();
        mGpuVideoView.pause();
    }

    @Override
    public void onVideoPause() {
        refreshPlayView();
    }

    @Override
    public void onVideoPlay() {
        refreshPlayView();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        mGpuVideoView.release();
        mVideoStickerLayout.recycle();
        if (mSoundPool != null) {
            mSoundPool.release();
        }
    }

    /**
     * Synchronized so concurrent callers cannot create two pools or register the same path twice.
     * The first request for a path only starts loading, and the sound plays from the load listener
     * once loading succeeds. Later requests play at once if loading has finished and are dropped
     * while it is still in progress.
     */
    private synchronized void playSound(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (mSoundPool == null) {
            // Up to 20 sounds can play at once on the music stream.
            mSoundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Iterates over a copy because a failed load removes its entry from
                    // mLoadedSound, and removing from the map being iterated would throw
                    // ConcurrentModificationException.
                    Map<String, LoadSound> loadedSound = new HashMap<String, LoadSound>(
                            mLoadedSound);
                    for (String filePath : loadedSound.keySet()) {
                        LoadSound sound = loadedSound.get(filePath);
                        if (sound.soundId == sampleId) {
                            // SoundPool reports status 0 for success. Playback uses volume 0.5 on
                            // both channels, priority 1, no loop and normal rate.
                            if (status == 0) {
                                sound.isLoadComplete = true;
                                soundPool.play(sampleId, 0.5f, 0.5f, 1, 0, 1.0f);//左右声道播放
                            } else {
                                mLoadedSound.remove(filePath);
                            }
                        }
                    }
                }
            });
        }
        if (!mLoadedSound.containsKey(path)) {
            try {
                // If load throws, no entry is stored, so the next call for this path tries to load
                // it again.
                int soundId = mSoundPool.load(path, 1);
                mLoadedSound.put(path, new LoadSound(soundId, false));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LoadSound sound = mLoadedSound.get(path);
            if (sound.isLoadComplete) {
                mSoundPool.play(sound.soundId, 0.5f, 0.5f, 1, 0, 1.0f);//左右声道播放
            }
        }
    }

    /**
     * soundId comes from SoundPool.load. isLoadComplete starts false and is set by the load
     * listener once the sample can be played.
     */
    private static class LoadSound {
        int soundId;
        boolean isLoadComplete;

        LoadSound(int soundId, boolean isLoadComplete) {
            this.soundId = soundId;
            this.isLoadComplete = isLoadComplete;
        }
    }
}

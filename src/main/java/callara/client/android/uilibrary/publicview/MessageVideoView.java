/*
 * Shows a chat video message as a thumbnail with a play icon and plays it in place, downloading it
 * first when needed. setupVideoMessageBean stores the message and calls prepareFile, which either
 * plays a local file through playDownloadedFile or starts or resumes a download through
 * downloadFile. The shared DownloadController reports back through mDownloadStatusListener, which
 * reacts only to events whose URL equals mDownloadUrl and plays the saved file when it completes.
 * That listener is registered only while the view is attached to a window. Each path sets the
 * visibility of the thumbnail, progress ring and play icon to match the current stage.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.entity.VideoMessage;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.ui.video.ResumePlayVideoView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;
import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IJKMediaPlayerImpl;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.model.VideoModel;

import java.io.File;

import dravidor.client.android.R;

public class MessageVideoView extends FrameLayout {
    
    private VideoMessage mVideoMessage;
    
    private FrescoImageView mVideoThumbImageView;
    private SmallPetstarProgressBar mVideoProgressView;
    private ResumePlayVideoView mVideoView;
    private ImageView mPlayIconView;
    private RelativeLayout mPlayIconLayout;
    /**
     * Mute flag passed into each VideoModel built in playDownloadedFile; it is updated only when a
     * non-null message is set.
     */
    private boolean isMute;
    /**
     * Created on first playback and reused afterwards; its callbacks are cleared before each reuse
     * so only the newest listener reacts.
     */
    private IYCPlayer mVideoPlayer;
    
    /**
     * URL of the download this view is waiting for; listener events for any other URL are ignored,
     * and it is cleared on setup and whenever a tracked download ends.
     */
    private String mDownloadUrl;

    public MessageVideoView(Context context) {
        super(context);
        // Inflation is skipped in edit mode, so every view field stays null there.
        if (!isInEditMode()) {
            initView();
        }
    }

    public MessageVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initView();
        }
    }
    
    /**
     * Inflates the layout into this FrameLayout, looks up the child views and sets the thumbnail's
     * scaling and default background drawable.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.chat_view_video, this);
        mVideoThumbImageView = (FrescoImageView) findViewById(R.id.thumb);
        mVideoThumbImageView.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, 
                R.drawable.chat_video_default_bg, 
                ScalingUtils.ScaleType.FIT_XY,
                R.drawable.chat_video_default_bg,
                ScalingUtils.ScaleType.FIT_XY);
        mVideoProgressView = (SmallPetstarProgressBar) findViewById(R.id.circleProgressBar);
        mVideoView = (ResumePlayVideoView) findViewById(R.id.video_hold_view);
        mVideoView.clickStopPlay(true);
        mPlayIconLayout = (RelativeLayout) findViewById(R.id.play_layout);
        mPlayIconView = (ImageView) findViewById(R.id.play);
        mPlayIconView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A tap passes autoPlay false, so playback or download starts whatever the
                // auto-play setting is.
                prepareFile(false);
            }
        });
    }
    
    /**
     * Binds a message to the view: null stops playback and blanks the thumbnail, otherwise the
     * thumbnail is loaded and prepareFile runs with the given auto-play flag.
     */
    public void setupVideoMessageBean(VideoMessage video, boolean mute, boolean autoPlay) {
        // Clearing this first detaches the view from any download started for an earlier message,
        // so late progress or completion events for it are ignored.
        mDownloadUrl = null;
        if (video == null) {
            mVideoView.stopPlay();
            mVideoThumbImageView.setImageURI(Uri.EMPTY);
            mVideoMessage = null;
        } else {
            mVideoMessage = video;
            isMute = mute;
            loadContentImage();
            prepareFile(autoPlay);
        }
    }
    
    private void loadContentImage() {
        mVideoThumbImageView.setFirstAvailableImagesURI(mVideoMessage.thumb, 320, 240, mVideoMessage.thumbBackup, 320, 240);
        mVideoThumbImageView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Chooses how to get a playable file: an existing local file plays at once, a missing local
     * file falls back to downloading urlBackup, an http URL is downloaded, and anything else,
     * including an unparsable URL, ends in playVideoError.
     */
    private void prepareFile(boolean autoPlay) {
        if (mVideoMessage == null) {
            return;
        }
        // When canAutoPlay refuses, only the play icon is shown and nothing is fetched; a later
        // tap comes back here with autoPlay false.
        if (autoPlay && !canAutoPlay()) {
            mPlayIconLayout.setVisibility(View.VISIBLE);
            return;
        }
        
        Uri videoUrl = UriUtils.parseUri(mVideoMessage.url);
        if (videoUrl != null) {
            if (ResourceUtils.isFileScheme(videoUrl)) {
                File localFile = new File(videoUrl.getPath());
                if (FileUtils.checkFile(localFile)) {
                    mPlayIconLayout.setVisibility(View.INVISIBLE);
                    playDownloadedFile(localFile);
                } else {
                    Uri backupUrl = UriUtils.parseUri(mVideoMessage.urlBackup);
                    if (backupUrl != null) {
                        downloadFile(backupUrl, autoPlay);
                    } else {
                        playVideoError();
                    }
                }
            } else if (ResourceUtils.isHttpScheme(videoUrl)) {
                Uri uri = UriUtils.parseUri(mVideoMessage.url);
                if (uri != null) {
                    downloadFile(uri, autoPlay);
                } else {
                    playVideoError();
                }
            } else {
                playVideoError();
            }
        } else {
            playVideoError();
        }
    }
    
    /**
     * Returns to the idle look after a failure: releases the player, deletes its model's cache
     * file, hides the progress ring and shows the thumbnail with the play icon so a tap can retry.
     */
    private void playVideoError() {
        if (mVideoPlayer != null) {
            mVideoPlayer.stopAndRelease();
            mVideoPlayer.getVideoModel().deleteCacheFile();
        }
        mVideoProgressView.setVisibility(View.GONE);
        mVideoThumbImageView.setVisibility(View.VISIBLE);
        mPlayIconLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Plays a file that is already on disk; while playback is running a call does nothing, so a
     * second call cannot restart it.
     */
    public void playDownloadedFile(File videoFile) {
        if (!isVideoPlaying()) {
            if (mVideoPlayer == null) {
                // The host context must be a BaseActivity, since it is cast here and again for the
                // video view setup.
                mVideoPlayer = new IJKMediaPlayerImpl((BaseActivity) getContext());
            } else {
                // When the player is reused it is stopped and its old listener dropped, so
                // callbacks tied to an earlier runnable cannot change this view's visibilities.
                mVideoPlayer.stopAndRelease();
                mVideoPlayer.clearYCPlayCallback();
                mVideoPlayer.setVideoModel(null);
            }
            mVideoPlayer.addYCPlayCallback(new YCPlayListener() {
                
                @Override
                public void onVideoModelError(AbsPlayer player) {
                    removeCallbacks(mStartPlayRunnable);
                    playVideoError();
                }
                
                @Override
                public void onStartSeek(AbsPlayer player) {
                    
                }
                
                @Override
                public void onStartPrepare(AbsPlayer player) {
                    
                }
                
                @Override
                public void onStartPlaying(AbsPlayer player) {
                    // The thumbnail and play icon are hidden 200 ms after playback starts rather
                    // than at once; every stop, pause, completion or error removes this pending
                    // runnable so it cannot hide them after playback has ended.
                    postDelayed(mStartPlayRunnable, 200);
                }
                
                @Override
                public void onSeekComplete(AbsPlayer player) {
                    
                }
                
                @Override
                public void onPrepared(AbsPlayer player) {
                    
                }
                
                @Override
                public void onPrepareError(AbsPlayer player, Exception e) {
                    removeCallbacks(mStartPlayRunnable);
                    playVideoError();
                }
                
                @Override
                public void onPausePlaying(AbsPlayer player) {
                    removeCallbacks(mStartPlayRunnable);
                    mPlayIconLayout.setVisibility(View.VISIBLE);
                    mVideoThumbImageView.setVisibility(View.VISIBLE);
                }
                
                @Override
                public void onVideoSizeChanged(AbsPlayer player, int width, int height) {
                    
                }
                
                @Override
                public void onBufferingUpdate(AbsPlayer player, int percent) {
                    
                }
                
                @Override
                public void onCompletion(AbsPlayer player) {
                    removeCallbacks(mStartPlayRunnable);
                    mPlayIconLayout.setVisibility(View.VISIBLE);
                    mVideoThumbImageView.setVisibility(View.VISIBLE);
                }
                
                @Override
                public void onStopPlaying(AbsPlayer player) {
                    removeCallbacks(mStartPlayRunnable);
                    mPlayIconLayout.setVisibility(View.VISIBLE);
                    mVideoThumbImageView.setVisibility(View.VISIBLE);
                }
                
                @Override
                public void onPlayError(AbsPlayer player, int what, int extra) {
                    removeCallbacks(mStartPlayRunnable);
                    playVideoError();
                }
                
                @Override
                public void onInfo(int what, int extra) {
                    
                }
                
                // Each listener creates its own runnable, so removeCallbacks in these callbacks
                // cancels only the runnable this same listener posted.
                private Runnable mStartPlayRunnable = new Runnable() {
                    
                    @Override
                    public void run() {
                        mVideoThumbImageView.setVisibility(View.GONE);
                        mPlayIconLayout.setVisibility(View.GONE);
                    }
                };
            });
            
            VideoModel videoModel = new VideoModel(videoFile.getPath(), mVideoMessage.thumb);
            videoModel.needMute(isMute).looping(true);
            mVideoPlayer.setVideoModel(videoModel);
            // The model is set on the player before the video view is set up with it and started.
            mVideoView.setup((BaseActivity) getContext(), mVideoPlayer, null);
            mVideoView.startPlay();
        }
    }
    
    /**
     * Reports false before initView has run, as in edit mode where mVideoView stays null.
     */
    private boolean isVideoPlaying() {
        if (mVideoView == null) {
            return false;
        }
        return mVideoView.isPlaying();
    }
    
    /**
     * Auto-play needs an available network; a play setting of 1 allows it on any network, 0 never
     * allows it, and any other value allows it only on Wi-Fi. For example, setting 2 on mobile
     * data returns false.
     */
    private boolean canAutoPlay() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            int playSetting = AccountManager.getInstance().getLoginAccount().getVideoMessagePlaySetting();
            if (playSetting == 1) {
                return true;
            } else {
                if (NetworkUtils.isWifiConnected(getContext())) {
                    if (playSetting != 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Starts, resumes or reattaches to the download of videoUri into a per-account save file, or
     * plays that file if it is already complete; each download path records mDownloadUrl so the
     * listener picks up its events.
     */
    private void downloadFile(Uri videoUri, boolean autoPlay) {
        if (autoPlay && !canAutoPlay()) {
            mPlayIconLayout.setVisibility(View.VISIBLE);
            return;
        }
        
        // Without a network only a toast is shown, and the play icon keeps its current visibility.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
            return;
        }
        
        // The save path is derived from the logged-in account and the URL, and the same path is
        // used below to look up an earlier download's progress.
        File saveFile = DownloadController.generateVideoMessageDownloadSaveFile(AccountManager.getInstance().getLoginAccount(), videoUri.toString());
        if (FileUtils.checkFile(saveFile)) {
            BaseDownloadTask exsitTask = DownloadController.getInstance().getRunningDownloadTask(videoUri.toString());
            // A download for this URL is still running, so its current progress is shown and it is
            // adopted instead of starting another.
            if (exsitTask != null) {
                int soFar = exsitTask.getSmallFileTotalBytes();
                int total = exsitTask.getSmallFileSoFarBytes();
                mVideoProgressView.setVisibility(View.VISIBLE);
                int progress = 0;
                // Progress is bytes so far over total bytes, times 100; for 300 of 1200 bytes it
                // is 25. A zero in either count shows 0.
                if (soFar != 0 && total != 0) {
                    progress = (int) (Float.valueOf(total) / Float.valueOf(soFar) * 100);
                    mVideoProgressView.setProgress(progress);
                } else {
                    mVideoProgressView.setProgress(progress);
                }
                mDownloadUrl = videoUri.toString();
            } else {
                // With no running task, FileDownloader is asked for the recorded progress of this
                // URL and path pair, using the id it generates for that download.
                int downloadId = FileDownloadUtils.generateId(videoUri.toString(), saveFile.getAbsolutePath());
                long soFar = FileDownloader.getImpl().getSoFar(downloadId);
                long total = FileDownloader.getImpl().getTotal(downloadId);
                // A positive total equal to the bytes so far means an earlier download finished,
                // so the file plays without downloading again; otherwise the download is started
                // again into the same file.
                if (total > 0 && soFar == total) {
                    mPlayIconLayout.setVisibility(View.INVISIBLE);
                    playDownloadedFile(saveFile);
                } else {
                    mPlayIconLayout.setVisibility(View.INVISIBLE);
                    mDownloadUrl = videoUri.toString();
                    DownloadController.getInstance().download(mDownloadUrl, saveFile);
                }
            }
        } else {
            mPlayIconLayout.setVisibility(View.INVISIBLE);
            mDownloadUrl = videoUri.toString();
            DownloadController.getInstance().download(mDownloadUrl, saveFile);
        }
    }
    
    /**
     * Hears every download on the shared DownloadController; each callback first compares the task
     * URL with mDownloadUrl so only this view's current download changes its UI.
     */
    private DownloadController.DownloadListener mDownloadStatusListener = new DownloadController.BaseDownloadListener() {
        
        @Override
        public void progress(BaseDownloadTask task, int progress, int max) {
            if (!task.getUrl().equals(mDownloadUrl)) {
                return;
            }
            // Scales to a percentage, e.g. 512 of 2048 gives 25; an unknown max or no progress yet
            // shows 0.
            if (max > 0 && progress > 0) {
                progress = (int) (Float.valueOf(progress) / Float.valueOf(max) * 100);
            } else {
                progress = 0;
            }
            mVideoProgressView.setVisibility(View.VISIBLE);
            mVideoProgressView.setProgress(progress);
        };

        public void completed(BaseDownloadTask task) {
            if (!task.getUrl().equals(mDownloadUrl)) {
                return;
            }
            // Clearing the URL before playing means a repeated completion event for the same task
            // is ignored.
            mDownloadUrl = null;
            mPlayIconLayout.setVisibility(View.INVISIBLE);
            playDownloadedFile(new File(task.getPath()));
        };

        // Paused, error and warn each stop tracking and go back to the thumbnail with the play
        // icon, so a tap restarts through prepareFile.
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (!task.getUrl().equals(mDownloadUrl)) {
                return;
            }
            mDownloadUrl = null;
            mVideoProgressView.setVisibility(View.GONE);
            loadContentImage();
            mPlayIconLayout.setVisibility(View.VISIBLE);
        };

        public void error(BaseDownloadTask task, Throwable e) {
            if (!task.getUrl().equals(mDownloadUrl)) {
                return;
            }
            mDownloadUrl = null;
            mVideoProgressView.setVisibility(View.GONE);
            loadContentImage();
            mPlayIconLayout.setVisibility(View.VISIBLE);
        };

        public void warn(BaseDownloadTask task) {
            if (!task.getUrl().equals(mDownloadUrl)) {
                return;
            }
            mDownloadUrl = null;
            mVideoProgressView.setVisibility(View.GONE);
            loadContentImage();
            mPlayIconLayout.setVisibility(View.VISIBLE);
        };
    };

    /**
     * The listener is registered only while attached, so a download that finishes while the view
     * is detached is not played until prepareFile runs again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DownloadController.getInstance().addListener(mDownloadStatusListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DownloadController.getInstance().removeListener(mDownloadStatusListener);
    }
}

/*
 * Plays a shared video full screen as a looping preview and closes on a tap or on any playback
 * failure. onSafeCreate reads the ShareBean from the "share" extra and finishes at once when it is
 * missing or not a video. Otherwise it builds an IJK-based player with a cached, unmuted, looping
 * VideoModel, attaches it to the layout's PausePlayVideoView with a cover image, and starts
 * playback. onSafeResume restarts playback when it is not running, and onSafeRelease stops the
 * view, detaches it and releases the player.
 */
package callara.client.android.petstar.ui.dynamic.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.video.PausePlayVideoView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IJKMediaPlayerImpl;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.model.VideoModel;

/**
 * 视频分享预览
 */

public class ShareVideoPreviewActivity extends PetstarActivity {
    private PausePlayVideoView mVideoView;
    private IYCPlayer mVideoPlayer;

    /**
     * The ShareBean goes into the Intent as an extra under "share", and onSafeCreate reads it back
     * with getSerializableExtra. A null activity is ignored.
     */
    public static void launch(Activity activity, ShareBean shareMultimediaBean) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, ShareVideoPreviewActivity.class)
                .putExtra("share", shareMultimediaBean));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        ShareBean shareBean = (ShareBean) getIntent().getSerializableExtra("share");
        if (shareBean == null || !shareBean.isVideo()) {
            finish();
            return;
        }

        // requestWindowFeature is called before setContentView, because Android rejects window
        // features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_share_preview);


        mVideoPlayer = new IJKMediaPlayerImpl(this);
        mVideoPlayer.addYCPlayCallback(new YCPlayListener() {
            @Override
            public void onStartPrepare(AbsPlayer player) {

            }

            @Override
            public void onPrepared(AbsPlayer player) {

            }

            @Override
            public void onPrepareError(AbsPlayer player, Exception exception) {
                // The three error callbacks, prepare error, play error and model error, share this
                // handling: they delete the current model's cache file and close the screen.
                mVideoPlayer.getVideoModel().deleteCacheFile();
                finish();
            }

            @Override
            public void onSeekComplete(AbsPlayer player) {

            }

            @Override
            public void onStartPlaying(AbsPlayer player) {

            }

            @Override
            public void onStopPlaying(AbsPlayer player) {

            }

            @Override
            public void onCompletion(AbsPlayer player) {

            }

            @Override
            public void onBufferingUpdate(AbsPlayer player, int percent) {

            }

            @Override
            public void onPausePlaying(AbsPlayer player) {

            }

            @Override
            public void onVideoSizeChanged(AbsPlayer player, int width, int height) {

            }

            @Override
            public void onPlayError(AbsPlayer player, int what, int extra) {
                mVideoPlayer.getVideoModel().deleteCacheFile();
                finish();
            }

            @Override
            public void onInfo(int what, int extra) {

            }

            @Override
            public void onVideoModelError(AbsPlayer player) {
                mVideoPlayer.getVideoModel().deleteCacheFile();
                finish();
            }

            @Override
            public void onStartSeek(AbsPlayer player) {

            }
        });

        // The big image URL is both the model's second argument and, below, the cover image.
        // looping(true) restarts the clip at its end, and cache routes playback through the app's
        // video cache proxy.
        VideoModel videoModel = new VideoModel(shareBean.getVideoUrl(), shareBean.getBigImageUrl(getContext()));
        videoModel
                .needMute(false)
                .looping(true)
                .cache(BaseApplication.appLike.getVideoCacheProxy());
        mVideoPlayer.setVideoModel(videoModel);


        // The cover view is created in code rather than found in the layout and is handed to the
        // video view through setup.
        FrescoImageView coverView = new FrescoImageView(this);
        coverView.setImageURI(shareBean.getBigImageUrl(getContext()));

        mVideoView = (PausePlayVideoView) findViewById(R.id.play_video_view);
        mVideoView.clickStopPlay(false);
        mVideoView.setup(this, mVideoPlayer, coverView);
        mVideoView.startPlay();

        findViewById(R.id.root).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // mVideoView stays null when onSafeCreate finished early, so this check keeps resume from
        // touching a view that was never set up.
        if (mVideoView != null && !mVideoView.isPlaying()) {
            mVideoView.startPlay();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.stopPlay();
            }
            // Passing nulls to setup detaches the activity, player and cover from the video view
            // before the player itself is released.
            mVideoView.setup(null, null, null);
        }
        if (mVideoPlayer != null) {
            // The model and the callbacks are cleared before stopAndRelease, so teardown cannot
            // reach the listener that deletes cache files and calls finish.
            mVideoPlayer.setVideoModel(null);
            mVideoPlayer.clearYCPlayCallback();
            mVideoPlayer.stopAndRelease();
        }
    }
}

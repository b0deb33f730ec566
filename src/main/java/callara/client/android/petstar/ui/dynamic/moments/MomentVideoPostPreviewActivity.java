/*
 * Full-screen, looping video preview of one moment post, which is passed in the "post" extra.
 * onSafeCreate builds a MediaPlayerImpl with a cached, unmuted, looping VideoModel made from the
 * post's video URL and large image URL. It attaches the player and a poster image to
 * PausePlayVideoView and starts playback. Any model, prepare or play error deletes the model's
 * cache file and closes the screen, and tapping the root view closes it too. Resume restarts
 * playback if it has stopped. Release stops the view, detaches it from the player, then clears the
 * player's model and callbacks and releases the player.
 */
package callara.client.android.petstar.ui.dynamic.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.video.PausePlayVideoView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.MediaPlayerImpl;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.model.VideoModel;

public class MomentVideoPostPreviewActivity extends PetstarActivity {
    private PausePlayVideoView mVideoView;
    private IYCPlayer mVideoPlayer;

    public static void launch(Activity activity, MomentPostBean post) {
        // A null activity launches nothing. The post travels as a Serializable extra, matching the
        // getSerializableExtra read.
        if (activity == null) return;
        Intent intent = new Intent(activity, MomentVideoPostPreviewActivity.class);
        intent.putExtra("post",post);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        MomentPostBean post = (MomentPostBean) getIntent().getSerializableExtra("post");
        // Without a post the screen closes before any window setup or layout, which leaves
        // mVideoView and mVideoPlayer null.
        if(post == null){
            finish();
            return;
        }

        // requestWindowFeature must come before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_moments_post_preview);

        mVideoPlayer = new MediaPlayerImpl(this);
        mVideoPlayer.addYCPlayCallback(new YCPlayListener() {
            @Override
            public void onVideoSizeChanged(AbsPlayer player, int width, int height) {

            }

            @Override
            public void onBufferingUpdate(AbsPlayer player, int percent) {

            }

            @Override
            public void onCompletion(AbsPlayer player) {

            }

            @Override
            public void onVideoModelError(AbsPlayer player) {
                // The error callbacks that act (model, prepare and play errors) each drop the
                // model's cache file and close the screen. The other callbacks do nothing.
                mVideoPlayer.getVideoModel().deleteCacheFile();
                MomentVideoPostPreviewActivity.this.finish();
            }

            @Override
            public void onPrepared(AbsPlayer player) {

            }

            @Override
            public void onPrepareError(AbsPlayer player, Exception e) {
                mVideoPlayer.getVideoModel().deleteCacheFile();
                MomentVideoPostPreviewActivity.this.finish();
            }

            @Override
            public void onPlayError(AbsPlayer player, int what, int extra) {
                mVideoPlayer.getVideoModel().deleteCacheFile();
                MomentVideoPostPreviewActivity.this.finish();
            }

            @Override
            public void onSeekComplete(AbsPlayer player) {

            }

            @Override
            public void onStartPlaying(AbsPlayer player) {

            }

            @Override
            public void onPausePlaying(AbsPlayer player) {

            }

            @Override
            public void onStartSeek(AbsPlayer player) {

            }

            @Override
            public void onStopPlaying(AbsPlayer player) {

            }

            @Override
            public void onStartPrepare(AbsPlayer player) {

            }

            @Override
            public void onInfo(int vh, int info) {

            }
        });

        VideoModel videoModel = new VideoModel(post.getVideoUrl(), post.getBigImageUrl(getContext()));
        // Sound stays on and playback repeats. The video is served through the application's video
        // cache proxy.
        videoModel.needMute(false)
                  .looping(true)
                  .cache(BaseApplication.appLike.getVideoCacheProxy());
        mVideoPlayer.setVideoModel(videoModel);
        FrescoImageView videoPoster = new FrescoImageView(this);
        videoPoster.setImageURI(post.getBigImageUrl(getContext()));

        mVideoView = (PausePlayVideoView) findViewById(R.id.play_video_view);
        mVideoView.clickStopPlay(false);
        mVideoView.setup(this,mVideoPlayer,videoPoster);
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
        // mVideoView is null when onSafeCreate finished early, so resume then does nothing.
        if(mVideoView != null && !mVideoView.isPlaying()){
            mVideoView.startPlay();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Playback is stopped and the view unbound before the player loses its model and callbacks
        // and is released. Each step is null-checked because creation may have returned early.
        if(mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.stopPlay();
            }
            mVideoView.setup(null, null, null);
        }

        if(mVideoPlayer != null) {
            mVideoPlayer.setVideoModel(null);
            mVideoPlayer.clearYCPlayCallback();
            mVideoPlayer.stopAndRelease();
        }
    }
}

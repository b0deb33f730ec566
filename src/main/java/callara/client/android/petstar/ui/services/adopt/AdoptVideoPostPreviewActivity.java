/*
 * Full-screen preview that plays an adoption post's video in a loop; it is launched with the post
 * as a serializable extra. onSafeCreate finishes at once if the extra is missing or is not a
 * video. Otherwise it builds a MediaPlayerImpl with a VideoModel and hands it to the
 * PausePlayVideoView with a Fresco image as cover. The model uses the video URL with the big image
 * as cover, unmuted, looping and cached through the application's cache proxy. A prepare, model or
 * playback error deletes the cached file and closes the screen, and so does a tap on the root.
 * Resume restarts playback if it has stopped, and release stops the view, detaches it and releases
 * the player.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdoptDetailBean;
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

public class AdoptVideoPostPreviewActivity extends PetstarActivity {
    private PausePlayVideoView mVideoView;
    private IYCPlayer mVideoPlayer;

    /**
     * A null activity is ignored; the post is read back with getSerializableExtra under the same
     * "post" key.
     */
    public static void launch(Activity context, AdoptDetailBean post) {
        if (context == null) return;
        context.startActivity(
                new Intent(context, AdoptVideoPostPreviewActivity.class)
                        .putExtra("post", post));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        AdoptDetailBean post = (AdoptDetailBean) getIntent().getSerializableExtra("post");
        // Checked before any window setup, so a rejected post never inflates the layout.
        if (post == null || !post.isVideo()) {
            finish();
            return;
        }
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_moments_post_preview);
        mVideoPlayer = new MediaPlayerImpl(this);
        mVideoPlayer.addYCPlayCallback(new YCPlayListener() {
            @Override
            public void onStartPrepare(AbsPlayer player) {

            }

            @Override
            public void onPrepareError(AbsPlayer player, Exception e) {
                // Deleting the cached file keeps the next preview of this video from reading the
                // same cached copy that just failed.
                mVideoPlayer.getVideoModel().deleteCacheFile();
                finish();
            }

            @Override
            public void onPrepared(AbsPlayer player) {

            }

            @Override
            public void onVideoModelError(AbsPlayer player) {
                mVideoPlayer.getVideoModel().deleteCacheFile();
                finish();
            }

            @Override
            public void onBufferingUpdate(AbsPlayer player, int i) {

            }

            @Override
            public void onInfo(int i, int i1) {

            }

            @Override
            public void onStartPlaying(AbsPlayer player) {

            }

            @Override
            public void onStopPlaying(AbsPlayer player) {

            }

            @Override
            public void onPausePlaying(AbsPlayer player) {

            }

            @Override
            public void onPlayError(AbsPlayer player, int i, int i1) {
                mVideoPlayer.getVideoModel().deleteCacheFile();
                finish();
            }

            @Override
            public void onStartSeek(AbsPlayer player) {

            }

            @Override
            public void onSeekComplete(AbsPlayer player) {

            }

            @Override
            public void onVideoSizeChanged(AbsPlayer player, int i, int i1) {

            }

            @Override
            public void onCompletion(AbsPlayer player) {

            }
        });
        // The big image URL serves both as the model's cover and as the placeholder image below.
        VideoModel videoModel = new VideoModel(post.getVideoUrl(), post.getBigImageUrl(getContext()));
        videoModel.needMute(false).looping(true).cache(BaseApplication.appLike.getVideoCacheProxy());
        mVideoPlayer.setVideoModel(videoModel);
        // Built in code rather than taken from the layout, and given to the video view as its
        // cover.
        FrescoImageView imageView = new FrescoImageView(this);
        imageView.setImageURI(post.getBigImageUrl(getContext()));
        mVideoView = (PausePlayVideoView) findViewById(R.id.play_video_view);
        mVideoView.clickStopPlay(false);
        mVideoView.setup(this, mVideoPlayer, imageView);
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
        // mVideoView is still null when onSafeCreate finished early, so nothing is restarted then.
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
            // Passing nulls detaches the activity, player and cover from the view before the
            // player is released.
            mVideoView.setup(null, null, null);
        }
        if (mVideoPlayer != null) {
            // Clearing the model and callbacks first means the error callbacks above, which delete
            // the cache file and call finish, are removed before the player is stopped and
            // released.
            mVideoPlayer.setVideoModel(null);
            mVideoPlayer.clearYCPlayCallback();
            mVideoPlayer.stopAndRelease();
        }
    }
}

/*
 * Plays one video URL full-screen, resuming from a start position, and on back press posts the
 * position through the common event bus. launch passes the URL and the start time as extras.
 * onSafeCreate finishes at once on an empty URL; otherwise setVideoView creates an IJK player
 * whose video model goes through the app's video cache proxy, then binds the player to the
 * PlayerView. The view's canPlay gate stops http URLs on mobile data until the user confirms in a
 * dialog. Confirming sets a static flag on NewsMainFragment and calls setVideoView again.
 */
package callara.client.android.petstar.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.NewsWebViewVideoCloseEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IJKMediaPlayerImpl;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.model.VideoModel;
import callara.client.android.video.player.view.PlayerView;

public class NewsVideoFullScreenActivity extends PetstarActivity {

    private IYCPlayer mYCPlayer;
    private PlayerView mVideoView;

    private String mVideoUrl;
    /**
     * Start position from the extras, defaulting to 0; it is applied by seeking in onPrepared.
     */
    private int mCurrentTime;
    private YCPlayListener mPlayListener;

    public static void launch(Activity activity, String videoUrl, int currentTime) {
        if (activity != null) {
            Intent intent = new Intent(activity, NewsVideoFullScreenActivity.class);
            intent.putExtra("videoUrl", videoUrl);
            intent.putExtra("currentTime", currentTime);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_news_videos_full_screen);

        mVideoUrl = getIntent().getStringExtra("videoUrl");
        mCurrentTime = getIntent().getIntExtra("currentTime", 0);

        if (StringUtils.isEmpty(mVideoUrl)) {
            finish();
            return;
        }

        mVideoView = (PlayerView) findViewById(R.id.video_player);

        setVideoView();
    }

    private void showPlayTipDialog() {
        getDialogModule().showTwoButtonDialog(getString(R.string.using_mobil_net_are_u_sure),
                getString(R.string.continue_play), getString(R.string.stop_play), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The flag is static, so after one confirmation no further dialogs appear
                        // while the process lives.
                        NewsMainFragment.isPlayVideoInMobileNet = true;
                        setVideoView();
                    }
                }, null);
    }

    private void setVideoView() {
        // The first call builds the player, registers the listener and sets the video model. A
        // later call, made after the dialog, stops the player, re-registers the same listener and
        // binds the view again without setting a new model.
        if (mYCPlayer == null) {
            mYCPlayer = new IJKMediaPlayerImpl(getActivity());
            mYCPlayer.addYCPlayCallback(mPlayListener = new YCPlayListener() {
                @Override
                public void onVideoModelError(AbsPlayer player) {

                }

                @Override
                public void onPrepareError(AbsPlayer player, Exception e) {

                }

                @Override
                public void onStartPrepare(AbsPlayer player) {

                }

                @Override
                public void onPrepared(AbsPlayer player) {
                    // Seeks only for a positive start time, so a launch with 0 plays from the
                    // beginning.
                    if (mCurrentTime > 0) {
                        player.seekTo(mCurrentTime);
                    }
                }

                @Override
                public void onCompletion(AbsPlayer player) {

                }

                @Override
                public void onStopPlaying(AbsPlayer player) {

                }

                @Override
                public void onStartPlaying(AbsPlayer player) {

                }

                @Override
                public void onPausePlaying(AbsPlayer player) {

                }

                @Override
                public void onSeekComplete(AbsPlayer player) {

                }

                @Override
                public void onInfo(int what, int extra) {

                }

                @Override
                public void onPlayError(AbsPlayer player, int what, int extra) {

                }

                @Override
                public void onVideoSizeChanged(AbsPlayer player, int width, int height) {

                }

                @Override
                public void onBufferingUpdate(AbsPlayer player, int percent) {

                }

                @Override
                public void onStartSeek(AbsPlayer player) {

                }
            });
            VideoModel videoModel = new VideoModel(mVideoUrl, null);
            // Routes playback of the URL through the application's video cache proxy.
            videoModel.cache(BaseApplication.appLike.getVideoCacheProxy());
            mYCPlayer.setVideoModel(videoModel);
        } else {
            mYCPlayer.stopAndRelease();
            mYCPlayer.clearYCPlayCallback();
            mYCPlayer.addYCPlayCallback(mPlayListener);
        }
        mVideoView.setup(getActivity(), mYCPlayer, new PlayerView.YCPlayerViewCallback() {

            @Override
            public View getThumbView() {
                return null;
            }

            @Override
            public boolean canPlay(String url) {
                // Playback is blocked and the dialog shown only for a URL starting with
                // "http", on mobile data, before the user has confirmed.
                if (url.startsWith("http") && NetworkUtils.isMobileConnected(getActivity()) && !NewsMainFragment.isPlayVideoInMobileNet) {
                    showPlayTipDialog();
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The player is null when onSafeCreate finished early on an empty URL.
        if (mYCPlayer != null) {
            mYCPlayer.stopAndRelease();
            mYCPlayer.clearYCPlayCallback();
        }
    }

    @Override
    public void onBackPressed() {
        // Back while playing only stops the player. The next back press posts the position divided
        // by 1000 (for example, 65400 becomes 65), or 0 with no player, and then closes the
        // screen.
        if (mYCPlayer != null && mYCPlayer.isPlaying()) {
            mYCPlayer.stopAndRelease();
        } else {
            EventBusUtil.getInstance().getCommonEventBus().post(
                    new NewsWebViewVideoCloseEvent(mYCPlayer != null ? (int) (mYCPlayer.getCurrentPosition() / 1000L) : 0));
            super.onBackPressed();
        }
    }
}

/*
 * Displays an adoption post either as a tappable image gallery or as a video with thumbnail, play
 * button, progress spinner and mute checkbox. setupAdoptDetailBean binds the post and
 * initViewAndListener switches the views into image or video mode. playVideo builds or reuses a
 * player and attaches a callback that swaps thumbnail, play button and spinner visibility as
 * playback changes, then starts the PausePlayVideoView. Mute state lives in one static field
 * shared by every instance. Every video operation returns early unless the bound post reports
 * itself as a video.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.petstar.ui.video.PausePlayVideoView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IJKMediaPlayerImpl;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.model.VideoModel;

import dravidor.client.android.R;

public class AdoptPostView extends RelativeLayout {
    private ScrollImageView mVideoThumbScrollView;

    private View mVolumeIconLayout;
    private CheckBox mVolumeCheckView;

    private View mPlayIconLayout;
    private View mPlayIconView;
    private PetstarProgressBar mVideoProgressView;

    private PausePlayVideoView mVideoView;
    private IYCPlayer mVideoPlayer;

    private AdoptDetailBean mAdoptDetailBean;

    /**
     * Static, so muting in one instance carries over to the next play in any other instance. True
     * means muted, and the volume checkbox shows the inverse: checked means sound on.
     */
    private static boolean isMute = true;

    public AdoptPostView(Context context) {
        super(context);
        // Inflation and view lookups are skipped in the layout editor preview, so the fields stay
        // null there.
        if (!isInEditMode()) {
            initView();
        }
    }

    public AdoptPostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initView();
        }
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_adopt_post_view, this);

        mVideoThumbScrollView = findViewById(R.id.scroll_imgview);

        mVideoProgressView = findViewById(R.id.circleProgressBar);
        mVideoView = findViewById(R.id.play_video_view);
        mVideoView.clickStopPlay(true);

        mPlayIconLayout = findViewById(R.id.play_layout);
        mPlayIconView = findViewById(R.id.play);

        mVolumeIconLayout = findViewById(R.id.volumn_layout);
        mVolumeCheckView = findViewById(R.id.volumn);
        // Field initializers run after super() and before this constructor body, so
        // mOnCheckedChangeListener is already assigned when it is attached here.
        mVolumeCheckView.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Writes the shared static, so this choice also becomes the default for later plays
            // elsewhere.
            isMute = !checked;
            if (mVideoView != null) {
                mVideoView.setMute(isMute);
            }
        }
    };

    /**
     * Attached to the play icon only in video mode, from initViewAndListener.
     */
    private OnNotFastClickListener mPlayIconOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            playVideo();
        }
    };

    /**
     * Passing null resets the view. The mute listener is detached before setChecked, so syncing
     * the checkbox does not call setMute on the video.
     */
    public void setupAdoptDetailBean(final AdoptDetailBean adoptDetailBean) {
        if (adoptDetailBean == null) {
            mVideoThumbScrollView.bindData(null);
            mVideoThumbScrollView.setOnClickItemListener(null);

            mPlayIconLayout.setVisibility(GONE);
            mPlayIconLayout.setOnClickListener(null);
            mVolumeIconLayout.setVisibility(GONE);
            mVolumeCheckView.setOnCheckedChangeListener(null);
            mVolumeCheckView.setChecked(!isMute);
            mAdoptDetailBean = null;
        } else {
            // Rebinding the same object reference does nothing, so repeated binds of one post
            // don't reset the gallery. A different object with identical content still rebinds.
            if (mAdoptDetailBean == null || mAdoptDetailBean != adoptDetailBean) {
                mAdoptDetailBean = adoptDetailBean;
                mVideoThumbScrollView.bindData(mAdoptDetailBean.imageUrls);

                initViewAndListener();
            }
        }
    }


    public void startViewpagerScroll() {
        mVideoThumbScrollView.startViewpagerScroll();
    }

    public void stopViewpagerScroll() {
        mVideoThumbScrollView.stopViewpagerScroll();
    }

    public void playVideo() {
        playVideo(isMute);
    }

    /**
     * The parameter shadows the static field and is copied into it below.
     */
    private void playVideo(boolean isMute) {
        if (!isVideoShare()) {
            return;
        }

        // Returns early while already playing, so a repeated tap does not tear down and rebuild
        // the player.
        if (isVideoPlaying()) {
            return;
        }

        AdoptPostView.isMute = isMute;
        // If the mute listener is attached, this fires it, which writes the same value back and
        // applies it to the video view.
        mVolumeCheckView.setChecked(!AdoptPostView.isMute);

        // The first play creates a player that needs the context to be a BaseActivity. Later plays
        // reuse that player after stopping it and clearing its callbacks and model, so callbacks
        // from an earlier play cannot fire again.
        if (mVideoPlayer == null) {
            mVideoPlayer = new IJKMediaPlayerImpl((BaseActivity) getContext());
        } else {
            mVideoPlayer.stopAndRelease();
            mVideoPlayer.clearYCPlayCallback();
            mVideoPlayer.setVideoModel(null);
        }

        mVideoPlayer.addYCPlayCallback(new YCPlayListener() {

            // Hides the spinner, play button and thumbnails 200 ms after playback starts. Every
            // pause, stop, completion and error path removes it first, so a late run cannot hide
            // the controls once playback has ended.
            private Runnable mStartPlayRunnable = new Runnable() {
                @Override
                public void run() {
                    setProgressVisibility(GONE);
                    setPlayButtonVisibility(GONE);
                    setThumbViewVisibility(GONE);
                }
            };

            @Override
            public void onVideoModelError(AbsPlayer player) {
                removeCallbacks(mStartPlayRunnable);
                playVideoError();
            }

            // While preparing, the spinner shows over the visible thumbnail and the play button is
            // hidden.
            @Override
            public void onStartPrepare(AbsPlayer player) {
                setProgressVisibility(VISIBLE);
                setPlayButtonVisibility(GONE);
                setThumbViewVisibility(VISIBLE);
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
            public void onVideoSizeChanged(AbsPlayer player, int videoWidth, int videoHeight) {

            }

            @Override
            public void onStartSeek(AbsPlayer player) {

            }

            @Override
            public void onSeekComplete(AbsPlayer player) {

            }

            @Override
            public void onStartPlaying(AbsPlayer player) {
                postDelayed(mStartPlayRunnable, 200);
            }

            @Override
            public void onPausePlaying(AbsPlayer player) {
                removeCallbacks(mStartPlayRunnable);
                setProgressVisibility(GONE);
                setPlayButtonVisibility(VISIBLE);
                setThumbViewVisibility(VISIBLE);
            }

            @Override
            public void onStopPlaying(AbsPlayer player) {
                removeCallbacks(mStartPlayRunnable);
                setProgressVisibility(GONE);
                setPlayButtonVisibility(VISIBLE);
                setThumbViewVisibility(VISIBLE);
            }

            @Override
            public void onCompletion(AbsPlayer player) {
                removeCallbacks(mStartPlayRunnable);
                setProgressVisibility(GONE);
                setPlayButtonVisibility(VISIBLE);
                setThumbViewVisibility(VISIBLE);
            }

            @Override
            public void onPlayError(AbsPlayer player, int percent, int extra) {
                removeCallbacks(mStartPlayRunnable);
                playVideoError();
            }

            @Override
            public void onBufferingUpdate(AbsPlayer player, int percent) {

            }

            @Override
            public void onInfo(int what, int extra) {

            }
        });

        // The model combines the post's video URL with its large image, and is set to the current
        // mute choice, to loop, and to use the application's video cache proxy.
        VideoModel videoModel = new VideoModel(mAdoptDetailBean.getVideoUrl(), mAdoptDetailBean.getBigImageUrl(getContext()));
        videoModel.needMute(isMute).looping(true).cache(BaseApplication.appLike.getVideoCacheProxy());
        mVideoPlayer.setVideoModel(videoModel);
        mVideoView.setup((BaseActivity) getContext(), mVideoPlayer, null);
        mVideoView.startPlay();
    }

    public void stopPlayVideo() {
        if (!isVideoShare()) {
            return;
        }

        mVideoView.stopPlay();
    }

    /**
     * On any player error, this stops and releases the player, deletes its cached file, then
     * restores the thumbnail and play button for another try.
     */
    private void playVideoError() {
        if (!isVideoShare()) {
            return;
        }

        if (mVideoPlayer != null) {
            mVideoPlayer.stopAndRelease();
            mVideoPlayer.getVideoModel().deleteCacheFile();
        }
        setProgressVisibility(GONE);
        setPlayButtonVisibility(VISIBLE);
        setThumbViewVisibility(VISIBLE);
    }

    private void setProgressVisibility(int visibility) {
        if (!isVideoShare()) {
            return;
        }
        mVideoProgressView.setVisibility(visibility);
    }

    private void setPlayButtonVisibility(int visibility) {
        if (!isVideoShare()) {
            return;
        }
        mPlayIconLayout.setVisibility(visibility);
    }

    /**
     * Unlike the two setters above, this is not gated on video mode.
     */
    private void setThumbViewVisibility(int visibility) {
        mVideoThumbScrollView.setVisibility(visibility);
    }

    public boolean isVideoPlaying() {
        if (isVideoShare()) {
            return mVideoView != null && mVideoView.isPlaying();
        }
        return false;
    }

    /**
     * True only when a post is bound and reports itself as a video. It is the guard used by every
     * video method.
     */
    public boolean isVideoShare() {
        return mAdoptDetailBean != null && mAdoptDetailBean.isVideo();
    }

    /**
     * Image mode hides all video controls and routes gallery taps to mOnClickImagesListener. Video
     * mode shows the controls, wires the play icon and disables gallery taps. A post that is
     * neither image nor video leaves the views untouched.
     */
    private void initViewAndListener() {
        if (mAdoptDetailBean.isImage()) {
            findViewById(R.id.videoView_container).setVisibility(GONE);
            findViewById(R.id.play_layout).setVisibility(GONE);
            findViewById(R.id.circleProgressBar).setVisibility(GONE);
            findViewById(R.id.volumn).setVisibility(GONE);

            mVideoThumbScrollView.setVisibility(VISIBLE);
            mVideoThumbScrollView.setOnClickItemListener(mOnClickItemListener);

            mPlayIconLayout.setVisibility(GONE);
            mPlayIconView.setOnClickListener(null);
            mVolumeIconLayout.setVisibility(GONE);
            mVolumeCheckView.setOnCheckedChangeListener(null);
            mVolumeCheckView.setChecked(!isMute);
        } else if (mAdoptDetailBean.isVideo()) {
            findViewById(R.id.circleProgressBar).setVisibility(GONE);
            findViewById(R.id.play_layout).setVisibility(VISIBLE);
            findViewById(R.id.videoView_container).setVisibility(VISIBLE);
            findViewById(R.id.volumn).setVisibility(VISIBLE);
            mVideoThumbScrollView.setVisibility(VISIBLE);
            mVideoThumbScrollView.setOnClickItemListener(null);

            mPlayIconLayout.setVisibility(VISIBLE);
            mPlayIconView.setOnClickListener(mPlayIconOnClickListener);
            mVolumeIconLayout.setVisibility(VISIBLE);
            // The listener is detached around setChecked, so syncing the checkbox to the shared
            // mute state does not trigger setMute, then it is reattached.
            mVolumeCheckView.setOnCheckedChangeListener(null);
            mVolumeCheckView.setChecked(!isMute);
            mVolumeCheckView.setOnCheckedChangeListener(mOnCheckedChangeListener);
        }
    }

    /**
     * Forwards a gallery tap with the image URLs and the tapped index. It is attached only in
     * image mode.
     */
    private ScrollImageView.OnClickItemListener mOnClickItemListener = new ScrollImageView.OnClickItemListener() {
        @Override
        public void onClickItem(String[] imageUrls, int index) {
            if (mOnClickImagesListener != null) {
                mOnClickImagesListener.onClickImages(imageUrls, index);
            }
        }
    };

    private OnClickImagesListener mOnClickImagesListener;

    public void setOnClickImagesListener(OnClickImagesListener onClickImagesListener) {
        this.mOnClickImagesListener = onClickImagesListener;
    }

    public interface OnClickImagesListener {
        void onClickImages(String[] imageUrls, int index);
    }
}

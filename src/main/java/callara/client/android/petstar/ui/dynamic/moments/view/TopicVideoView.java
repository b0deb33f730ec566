/*
 * Shows a topic's first image as a thumbnail and, for video topics, plays the attached video in
 * place with a play button, a progress spinner and a mute checkbox. setup binds a TopicBean and
 * switches between video mode and image mode. In video mode, tapping the play icon starts
 * playback; in image mode, tapping the thumbnail opens the full image. Playback creates or reuses
 * a single IYCPlayer, whose callbacks toggle the progress spinner, play icon and thumbnail. Mute
 * state lives in DynamicMainFragment.isMute, which other views share; the checkbox shows its
 * inverse.
 */
package callara.client.android.petstar.ui.dynamic.moments.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.show.DynamicMainFragment;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.video.PausePlayVideoView;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.publicview.PetstarProgressBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;
import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IJKMediaPlayerImpl;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.model.VideoModel;
import callara.client.android.video.player.view.YCTextureView;

public class TopicVideoView extends RelativeLayout {
    private FrescoImageView videoThumbImageView;
    private PausePlayVideoView videoView;
    private PetstarProgressBar videoProgressView;
    private ImageView playIconView;
    private CheckBox volumeCheckView;
    private static boolean isMute = true;

    private TopicBean mTopicBean;

    /**
     * Player created on the first play and reused afterwards; it is released before each new play,
     * in stopPlayVideo, and on errors.
     */
    private IYCPlayer mVideoPlayer;

    public TopicVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skips inflation in the layout editor preview.
        if (!isInEditMode()) {
            initView();
        }
    }

    public TopicVideoView(Context context) {
        super(context);
        if (!isInEditMode()) {
            initView();
        }
    }

    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.topic_detail_video_model, this);
        videoThumbImageView = (FrescoImageView) rootView.findViewById(R.id.thumb);

        videoThumbImageView.setDraweeHierarchy(ScalingUtils.ScaleType.FIT_XY, R.color.eeeeee, R.drawable.default_pic_l,
                ScalingUtils.ScaleType.CENTER, R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER);

        videoView = (PausePlayVideoView) rootView.findViewById(R.id.play_video_view);
        videoView.clickStopPlay(true);
        videoProgressView = (PetstarProgressBar) rootView.findViewById(R.id.circleProgressBar);
        playIconView = (ImageView) rootView.findViewById(R.id.play);
        volumeCheckView = (CheckBox) rootView.findViewById(R.id.volumn);
    }

    /**
     * Binding the same TopicBean instance again does nothing. The check is by reference, so an
     * equal but different object rebinds. The topic needs at least one entry in imageUrls, because
     * both thumbnail URLs read the first one.
     */
    public void setup(TopicBean topicBean) {
        if (mTopicBean == null || mTopicBean != topicBean) {
            mTopicBean = topicBean;
        } else {
            return;
        }

        if (mTopicBean.isVideo()) {
            // A clip from a previously bound topic may still be playing. It is released, its cache
            // file is deleted, and the play icon and thumbnail are restored.
            if (isVideoPlaying()) {
                playVideoError();
            }
            playIconView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
            volumeCheckView.setVisibility(View.VISIBLE);
            videoProgressView.setVisibility(View.GONE);
            // The checkbox starts from DynamicMainFragment.isMute, which playback and the
            // checkbox listener also read and write.
            volumeCheckView.setChecked(!DynamicMainFragment.isMute);

            playIconView.setOnClickListener(mPlayIconOnClickListener);
            volumeCheckView.setOnCheckedChangeListener(mOnCheckedChangeListener);
            videoThumbImageView.setOnClickListener(null);
        } else {
            // Image topics stop any player left over from a video topic and send thumbnail taps to
            // the image viewer instead.
            if (mVideoPlayer != null) {
                stopPlayVideo();
            }
            playIconView.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            videoProgressView.setVisibility(View.GONE);
            volumeCheckView.setVisibility(View.GONE);
            volumeCheckView.setChecked(!DynamicMainFragment.isMute);

            playIconView.setOnClickListener(null);
            volumeCheckView.setOnCheckedChangeListener(null);
            videoThumbImageView.setOnClickListener(OnClickImagesListener);
        }

        // Both URLs come from the first image, sized by getBigImageUrl and getSmallImageUrl.
        Uri bigUri = UriUtils.parseUri(getBigImageUrl(BaseApplication.app));
        Uri smallUri = UriUtils.parseUri(getSmallImageUrl());

        videoThumbImageView.setLowImageURI(bigUri, smallUri);
    }

    /**
     * Opens the first image full screen and records a statistics event with the topic id. The cast
     * requires the hosting context to be a BaseActivity.
     */
    private OnNotFastClickListener OnClickImagesListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (mTopicBean != null && mTopicBean.imageUrls != null && !mTopicBean.imageUrls.isEmpty()) {
                ShowImagesActivity.launch((BaseActivity) getContext(), mTopicBean.imageUrls.get(0).image);
                UmengStatistics.addStatisticEvent(39003004, mTopicBean.id);
            }
        }
    };

    private OnNotFastClickListener mPlayIconOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (mTopicBean != null) {
                UmengStatistics.addStatisticEvent(39003004, mTopicBean.id);
                playVideo();
            }
        }
    };

    /**
     * Checked means sound on, so the shared mute flag is its inverse, and the current video is
     * muted or unmuted at once.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            DynamicMainFragment.isMute = !isChecked;
            if (videoView != null) {
                videoView.setMute(DynamicMainFragment.isMute);
            }
        }
    };

    private void playVideo() {
        playVideo(DynamicMainFragment.isMute);
    }

    /**
     * Does nothing while a video is already playing. Otherwise it syncs the checkbox to the
     * requested mute state. It then either builds the player or stops the existing one and clears
     * its callbacks and model, so listeners from an earlier play cannot fire.
     */
    private void playVideo(boolean isMute) {
        if (isVideoPlaying())
            return;
        DynamicMainFragment.isMute = isMute;
        volumeCheckView.setChecked(!DynamicMainFragment.isMute);
        if (mVideoPlayer == null) {
            mVideoPlayer = new IJKMediaPlayerImpl((BaseActivity) getContext());
        } else {
            mVideoPlayer.stopAndRelease();
            mVideoPlayer.clearYCPlayCallback();
            mVideoPlayer.setVideoModel(null);
        }

        // These callbacks drive the three overlays. Preparing shows the spinner over the
        // thumbnail, and playing hides all three after a delay. Pause, stop, completion and errors
        // show the play icon and thumbnail again.
        mVideoPlayer.addYCPlayCallback(new YCPlayListener() {

            @Override
            public void onStartPrepare(AbsPlayer player) {
                setProgressVisibility(View.VISIBLE);
                setPlayButtonVisibility(View.GONE);
                setThumbViewVisibility(View.VISIBLE);
            }

            @Override
            public void onPrepared(AbsPlayer player) {

            }

            @Override
            public void onStartSeek(AbsPlayer player) {

            }

            @Override
            public void onSeekComplete(AbsPlayer player) {

            }

            private Runnable mStartPlayRunnable = new Runnable() {
                @Override
                public void run() {
                    setProgressVisibility(View.GONE);
                    setPlayButtonVisibility(View.GONE);
                    setThumbViewVisibility(View.GONE);
                }
            };

            @Override
            public void onStartPlaying(AbsPlayer player) {
                // The 200 ms delay keeps the thumbnail over the video briefly after playback
                // starts. Every pause, stop, completion or error callback removes this pending
                // runnable, so a late run cannot hide the thumbnail afterwards.
                videoView.postDelayed(mStartPlayRunnable, 200);
            }

            @Override
            public void onPausePlaying(AbsPlayer player) {
                videoView.removeCallbacks(mStartPlayRunnable);
                setProgressVisibility(View.GONE);
                setPlayButtonVisibility(View.VISIBLE);
                setThumbViewVisibility(View.VISIBLE);
            }

            @Override
            public void onStopPlaying(AbsPlayer player) {
                videoView.removeCallbacks(mStartPlayRunnable);
                setProgressVisibility(View.GONE);
                setPlayButtonVisibility(View.VISIBLE);
                setThumbViewVisibility(View.VISIBLE);
            }

            @Override
            public void onPlayError(AbsPlayer player, int what, int extra) {
                videoView.removeCallbacks(mStartPlayRunnable);
                playVideoError();
            }

            @Override
            public void onPrepareError(AbsPlayer player, Exception e) {
                videoView.removeCallbacks(mStartPlayRunnable);
                playVideoError();
            }

            @Override
            public void onCompletion(AbsPlayer player) {
                videoView.removeCallbacks(mStartPlayRunnable);
                setProgressVisibility(View.GONE);
                setPlayButtonVisibility(View.VISIBLE);
                setThumbViewVisibility(View.VISIBLE);
            }

            @Override
            public void onBufferingUpdate(AbsPlayer player, int percent) {
            }

            @Override
            public void onVideoModelError(AbsPlayer player) {
                videoView.removeCallbacks(mStartPlayRunnable);
                playVideoError();
            }

            @Override
            public void onInfo(int what, int extra) {

            }

            @Override
            public void onVideoSizeChanged(AbsPlayer player, int width, int height) {
            }
        });

        // The model pairs the topic attachment with the sized thumbnail URL. It starts muted or
        // not according to the shared flag, loops, and goes through the app's video cache proxy.
        VideoModel videoModel = new VideoModel(mTopicBean.attachment, getBigImageUrl(BaseApplication.app));
        videoModel.needMute(DynamicMainFragment.isMute).looping(true).cache(BaseApplication.appLike.getVideoCacheProxy());
        mVideoPlayer.setVideoModel(videoModel);
        videoView.setup((BaseActivity) getContext(), mVideoPlayer, null, YCTextureView.ScalableType.FIT_CENTER);
        videoView.startPlay();
    }

    /**
     * Public stop for hosts. It stops the view and releases the player, clearing its callbacks and
     * model so a later play starts fresh.
     */
    public void stopPlayVideo() {
        videoView.stopPlay();
        if (mVideoPlayer != null) {
            mVideoPlayer.stopAndRelease();
            mVideoPlayer.clearYCPlayCallback();
            mVideoPlayer.setVideoModel(null);
        }
    }

    /**
     * Used for playback failures and when rebinding a view that is playing. It releases the
     * player, deletes the cached video file, and restores the idle overlays.
     */
    private void playVideoError() {
        if (mVideoPlayer != null) {
            mVideoPlayer.stopAndRelease();
            mVideoPlayer.getVideoModel().deleteCacheFile();
        }
        setProgressVisibility(View.GONE);
        setPlayButtonVisibility(View.VISIBLE);
        setThumbViewVisibility(View.VISIBLE);
    }

    private void setProgressVisibility(int visibility) {
        videoProgressView.setVisibility(visibility);
    }

    private void setPlayButtonVisibility(int visibility) {
        playIconView.setVisibility(visibility);
    }

    private void setThumbViewVisibility(int visibility) {
        videoThumbImageView.setVisibility(visibility);
    }

    /**
     * Returns false when the video view was never inflated, as in edit mode.
     */
    private boolean isVideoPlaying() {
        if (videoView != null) {
            return videoView.isPlaying();
        }
        return false;
    }

    /**
     * Picks a WebP size by screen width: the full image above 800 px, the 640 variant above 480
     * px, and the 320 variant otherwise. For example, a 720 px wide screen gets the 640 variant.
     */
    private String getBigImageUrl(Context context) {
        String url = mTopicBean.imageUrls.get(0).image;
        if (context.getResources().getDisplayMetrics().widthPixels > 800) {
            return ImageDisplayer.getWebPPicUrl(url);
        } else if (context.getResources().getDisplayMetrics().widthPixels > 480) {
            return ImageDisplayer.getWebPWh640PicUrl(url);
        } else {
            return ImageDisplayer.getWebPWh320PicUrl(url);
        }
    }

    /**
     * Always returns the 160 variant of the first image, whatever the screen size.
     */
    private String getSmallImageUrl() {
        return ImageDisplayer.getWebPWh160PicUrl(mTopicBean.imageUrls.get(0).image);
    }

}

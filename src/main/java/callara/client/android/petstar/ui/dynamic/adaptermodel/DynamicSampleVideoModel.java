/*
 * Renders one list item that plays a looping video over a thumbnail, with a play icon, a loading
 * bar, a volume checkbox and a heart shown on like. Binding picks a large image (full-load flag or
 * Wi-Fi) or a small one whose fetch depth depends on the device level. A single tap on the play
 * icon starts playback; a double tap on the icon or the video calls the subclass's like callback
 * and plays a heart animation if it returns true. Playback reuses one player per model, and its
 * callbacks switch the overlays between loading, playing and idle. Unbinding stops playback, and
 * the static mute flag on DynamicMainFragment is shared by playVideo and the volume checkbox.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.request.ImageRequest;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.autoplay.AutoPlayListItem;
import callara.client.android.petstar.ui.dynamic.DynamicUtils;
import callara.client.android.petstar.ui.dynamic.show.DynamicMainFragment;
import callara.client.android.petstar.ui.video.PausePlayVideoView;
import callara.client.android.support.DeviceYearUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.LoadProgressBarDrawable;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.PetstarProgressBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.java.UriUtils;
import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IJKMediaPlayerImpl;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.model.VideoModel;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Subclasses supply onClickContent and onClickLike; the player lives on the model, not the holder,
 * so later playVideo calls reuse the same instance.
 */
public abstract class DynamicSampleVideoModel extends YCEpoxyModelWithHolder<DynamicSampleVideoModel.SampleVideoHolder> implements IYCModel<MediaBean> , AutoPlayListItem {
    /**
     * Held weakly so the model does not keep the activity alive; playVideo does nothing once the
     * activity has been collected.
     */
    private WeakReference<Activity> mActivityRef;
    private MediaBean mMediaBean;
    /**
     * Created on the first playVideo and never set back to null; stopping releases it and clears
     * its callbacks and video model so the next playVideo can reuse it.
     */
    private IYCPlayer mVideoPlayer;
    /**
     * Both rects are reused by every getVisibilityPercents call instead of allocating new ones on
     * each check.
     */
    private final Rect mCurrentViewRect = new Rect();
    private final Rect mCurrentGlobalRect = new Rect();
    /**
     * When true, bind always loads the large thumbnail, even on mobile data.
     */
    private boolean isFullLoad;

    /**
     * Fixed at construction and returned as the inflated layout, usually a value from
     * getDynamicVideoModelLayoutId.
     */
    private final int mLayoutId;

    public enum  Mode{
        Full,
        Margin,
        Small,
    }

    /**
     * Maps each mode to its layout; the default branch is reached by no current constant, and a
     * null mode throws NullPointerException from the enum switch.
     */
    public static int getDynamicVideoModelLayoutId(Mode mode){
        switch (mode){
            case Full:
                return R.layout.sample_video_model;
            case Margin:
                return  R.layout.sample_margin_video_model;
            case Small:
                return  R.layout.sample_small_video_model;
            default:
                return R.layout.sample_video_model;
        }
    }

    public DynamicSampleVideoModel(Activity activity, MediaBean mediaBean, int layoutId){
        mActivityRef = new WeakReference<>(activity);
        mMediaBean = mediaBean;
        isFullLoad = false;
        mLayoutId = layoutId;
    }

    /**
     * The final value of isFullLoad is the argument; the assignment to false just before it has no
     * lasting effect.
     */
    public DynamicSampleVideoModel(Activity activity, MediaBean mediaBean, boolean isFullLoad, int layoutId){
        mActivityRef = new WeakReference<>(activity);
        mMediaBean = mediaBean;
        this.isFullLoad = false;
        this.isFullLoad  =isFullLoad;
        mLayoutId = layoutId;
    }

    /**
     * Only swaps the bean; views show it on the next bind, and playVideo uses it on its next
     * start.
     */
    public void setup(MediaBean mediaBean){
        mMediaBean = mediaBean;
    }

    @Override
    protected SampleVideoHolder createNewHolder() {
        return new SampleVideoHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return mLayoutId;
    }

    @Override
    public MediaBean getData() {
        return mMediaBean;
    }

    /**
     * Looks up every child view once when the layout is inflated, so bind and the player callbacks
     * reach them without searching again.
     */
    class SampleVideoHolder extends YCEpoxyHolder {
        private FrescoImageView  videoThumbImageView;
        private PausePlayVideoView videoView;
        private ImageView playIconView;
        private PetstarProgressBar videoProgressView;
        private CheckBox volumeCheckView;
        private ImageView likeIconView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);

            videoThumbImageView = (FrescoImageView) itemView.findViewById(R.id.thumb);
            LoadProgressBarDrawable progressDrawable = new LoadProgressBarDrawable();
            progressDrawable.setColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            // Actual image is stretched to fit, with default_pic_l centred for both placeholder
            // and failure and a progress drawable tinted with R.color.vi while loading.
            videoThumbImageView.setDraweeHierarchy(ScalingUtils.ScaleType.FIT_XY, R.color.eeeeee, R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER, R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER, progressDrawable, 300);
            videoView = (PausePlayVideoView) itemView.findViewById(R.id.play_video_view);
            videoView.clickStopPlay(true);

            videoProgressView = (PetstarProgressBar) itemView.findViewById(R.id.circleProgressBar);
            playIconView = (ImageView) itemView.findViewById(R.id.play);
            volumeCheckView = (CheckBox) itemView.findViewById(R.id.volumn);
            likeIconView = (ImageView) itemView.findViewById(R.id.like_icon);
        }
    }

    @Override
    public void bind(SampleVideoHolder holder) {
        super.bind(holder);

        // Visibility follows the player view: if a recycled view is still playing, thumbnail and
        // play icon stay hidden, otherwise both are shown.
        if (!isActive()){
            holder.videoThumbImageView.setVisibility(View.VISIBLE);
            holder.playIconView.setVisibility(View.VISIBLE);
        } else {
            holder.videoThumbImageView.setVisibility(View.GONE);
            holder.playIconView.setVisibility(View.GONE);
        }
        // Loading bar and heart are hidden on every bind; only player callbacks and the like
        // animation show them again.
        holder.videoProgressView.setVisibility(View.GONE);
        holder.likeIconView.setVisibility(View.GONE);

        // Example: a model built with isFullLoad false on mobile data takes the small-image path;
        // the same model on Wi-Fi gets the large image.
        if (isFullLoad || NetworkUtils.isWifiConnected(BaseApplication.app)) {
            bindImageViewHighedAt(holder);
        } else {
            bindImageViewLowedAt(holder);
        }

        // A single tap starts playback only if not already playing; a double tap triggers the
        // like, and the heart plays only when onClickLike returns true.
        ViewUtils.registerDoubleClickListener(holder.playIconView, new ViewUtils.OnDoubleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                setActive();
            }

            @Override
            public void OnDoubleClick(View v) {
                if (onClickLike(mMediaBean)) {
                    showLikeAnim();
                }
            }
        });

        // The shared listener field is attached on every bind, replacing whatever the recycled
        // checkbox held before.
        holder.volumeCheckView.setOnCheckedChangeListener(this.mOnCheckedChangeListener);
        setOnItemClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onClickContent(mMediaBean);
            }
        });

        // Double tapping the playing video likes it the same way as double tapping the play icon.
        holder.videoView.setOnDoubleClickListener(new PausePlayVideoView.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                if (onClickLike(mMediaBean)) {
                    showLikeAnim();
                }
            }
        });
    }

    /**
     * Payload rebind only touches the thumbnail: on mobile data it loads the large image with the
     * small one alongside; on any other connection nothing changes here.
     */
    @Override
    public void bind(SampleVideoHolder holder, List<Object> payloads) {
        super.bind(holder, payloads);

        if (NetworkUtils.isMobileConnected(BaseApplication.app)){
            bindImageViewHighedAt(holder);
        }
    }

    /**
     * Fresco request levels limit how far the load may go: level 1 shows only an image already in
     * the encoded memory cache, level 2 may also read disk, level 3 may fetch from the network,
     * and any other level uses a plain setImageURI; a null URL leaves the view untouched.
     */
    private void bindImageViewLowedAt(SampleVideoHolder holder){
        String resource = getSmallImageUrl();
        if (resource != null) {
            int deviceLevel = DeviceYearUtils.getDeviceLevel(BaseApplication.app);
            if (deviceLevel == 1) {
                holder.videoThumbImageView.setImageURIWithRequestLevel(resource, ImageRequest.RequestLevel.ENCODED_MEMORY_CACHE);
            } else if (deviceLevel == 2) {
                holder.videoThumbImageView.setImageURIWithRequestLevel(resource, ImageRequest.RequestLevel.DISK_CACHE);
            } else if (deviceLevel == 3) {
                holder.videoThumbImageView.setImageURIWithRequestLevel(resource, ImageRequest.RequestLevel.FULL_FETCH);
            } else {
                holder.videoThumbImageView.setImageURI(resource);
            }
        }
    }

    /**
     * Passes the screen-sized URL together with the 160-wide URL so the view gets both the large
     * image and the small one.
     */
    private void bindImageViewHighedAt(SampleVideoHolder holder){
        Uri uri = UriUtils.parseUri(getBigImageUrl(BaseApplication.app));
        Uri smallUri = UriUtils.parseUri(getSmallImageUrl());
        holder.videoThumbImageView.setLowImageURI(uri, smallUri);
    }

    /**
     * Stopping here releases the player before the view is recycled for another item.
     */
    @Override
    public void unbind(SampleVideoHolder holder) {
        super.unbind(holder);

        stopPlayVideo();
    }

    /**
     * Example with height 600: local top 200 gives max(1, 400*100)/600 = 66; local bottom 150
     * gives 15000/600 = 25; an unclipped view returns 100 only when its global top is above 0 and
     * its global bottom exceeds 600, else 0.
     */
    @Override
    public int getVisibilityPercents() {
        if(getHolder() == null) {
            return 0;
        } else {
            // Local rect is the visible part in the view's own coordinates; the global rect places
            // that part on screen.
            getHolder().videoView.getLocalVisibleRect(this.mCurrentViewRect);
            getHolder().videoView.getGlobalVisibleRect(this.mCurrentGlobalRect);
            int height = getHolder().videoView.getHeight();
            int percents;
            if(this.mCurrentViewRect.top == 0 && this.mCurrentViewRect.bottom == height) {
                if(this.mCurrentGlobalRect.top > 0 && this.mCurrentGlobalRect.bottom > height) {
                    percents = 100;
                } else {
                    percents = 0;
                }
            } else if(this.mCurrentViewRect.top > 0) {
                // The max is taken before dividing, so a one-pixel strip on a 600-pixel view
                // yields 100/600 = 0.
                percents = Math.max(1, (height - this.mCurrentViewRect.top) * 100) / height;
            } else if(this.mCurrentViewRect.bottom < height) {
                percents = Math.max(1, this.mCurrentViewRect.bottom * 100) / height;
            } else {
                percents = 0;
            }

            return percents;
        }
    }

    /**
     * There is no separate active flag; the player view's playing state is the only source.
     */
    public boolean isActive() {
        return this.isVideoPlaying();
    }

    public void setActive() {
        if(!this.isActive()) {
            this.playVideo();
        }

    }

    public void deactivate() {
        if(this.isActive()) {
            this.stopPlayVideo();
        }

    }

    private void playVideo() {
        playVideo(DynamicMainFragment.isMute);
    }

    /**
     * Requires a bound holder and a live activity and does nothing while already playing. The
     * requested mute is written into the shared static flag and the checkbox is set to its
     * opposite, checked meaning sound on.
     */
    private void playVideo(boolean needMute) {
        if(getHolder() != null && mActivityRef.get() != null) {
            if(!this.isVideoPlaying()) {
                DynamicMainFragment.isMute = needMute;
                // If the checked state changes, the checkbox listener runs and calls setMute on
                // the view with the same value.
                getHolder().volumeCheckView.setChecked(!DynamicMainFragment.isMute);
                if(mVideoPlayer == null) {
                    mVideoPlayer = new IJKMediaPlayerImpl(mActivityRef.get());
                } else {
                    // Releasing and dropping old callbacks first keeps a previous session's
                    // listener from changing this item's overlays.
                    mVideoPlayer.stopAndRelease();
                    mVideoPlayer.clearYCPlayCallback();
                    mVideoPlayer.setVideoModel((VideoModel) null);
                }

                mVideoPlayer.addYCPlayCallback(new YCPlayListener() {
                    // Hides the loading bar, play icon and thumbnail; every error, pause, stop and
                    // completion callback removes it so a pending hide cannot cover the idle
                    // state.
                    private Runnable mStartPlayRunnable = new Runnable() {
                        public void run() {
                            setProgressVisibility(View.GONE);
                            setPlayButtonVisibility(View.GONE);
                            setThumbViewVisibility(View.GONE);
                        }
                    };

                    public void onVideoModelError(AbsPlayer absPlayer) {
                        if(DynamicSampleVideoModel.this.getHolder() == null) {
                            return;
                        }
                        DynamicSampleVideoModel.this.getHolder().videoView.removeCallbacks(mStartPlayRunnable);
                        playVideoError();
                    }

                    // While preparing, the thumbnail stays up with the loading bar over it and the
                    // play icon hidden.
                    public void onStartPrepare(AbsPlayer absPlayer) {
                        setProgressVisibility(View.VISIBLE);
                        setPlayButtonVisibility(View.GONE);
                        setThumbViewVisibility(View.VISIBLE);
                    }

                    public void onPrepared(AbsPlayer absPlayer) {
                    }

                    public void onPrepareError(AbsPlayer absPlayer, Exception e) {
                        if(DynamicSampleVideoModel.this.getHolder() == null) {
                            return;
                        }
                        DynamicSampleVideoModel.this.getHolder().videoView.removeCallbacks(mStartPlayRunnable);
                        playVideoError();
                    }

                    public void onStartPlaying(AbsPlayer absPlayer) {
                        if(DynamicSampleVideoModel.this.getHolder() == null) {
                            return;
                        }
                        // Overlays are hidden 200 ms after playback starts instead of at once,
                        // leaving the thumbnail up for that time.
                        DynamicSampleVideoModel.this.getHolder().videoView.postDelayed(mStartPlayRunnable, 200L);
                    }

                    public void onPausePlaying(AbsPlayer absPlayer) {
                        if(DynamicSampleVideoModel.this.getHolder() == null) {
                            return;
                        }

                        DynamicSampleVideoModel.this.getHolder().videoView.removeCallbacks(mStartPlayRunnable);
                        setProgressVisibility(View.GONE);
                        setPlayButtonVisibility(View.VISIBLE);
                        setThumbViewVisibility(View.VISIBLE);
                    }

                    public void onStopPlaying(AbsPlayer absPlayer) {
                        if(DynamicSampleVideoModel.this.getHolder() == null) {
                            return;
                        }
                        DynamicSampleVideoModel.this.getHolder().videoView.removeCallbacks(mStartPlayRunnable);
                        setProgressVisibility(View.GONE);
                        setPlayButtonVisibility(View.VISIBLE);
                        setThumbViewVisibility(View.VISIBLE);
                    }

                    public void onSeekComplete(AbsPlayer absPlayer) {
                    }

                    public void onStartSeek(AbsPlayer absPlayer) {
                    }

                    public void onVideoSizeChanged(AbsPlayer absPlayer, int width, int height) {
                    }

                    public void onBufferingUpdate(AbsPlayer absPlayer, int percent) {
                    }

                    public void onCompletion(AbsPlayer absPlayer) {
                        if(DynamicSampleVideoModel.this.getHolder() == null) {
                            return;
                        }
                        DynamicSampleVideoModel.this.getHolder().videoView.removeCallbacks(mStartPlayRunnable);
                        setProgressVisibility(View.GONE);
                        setPlayButtonVisibility(View.VISIBLE);
                        setThumbViewVisibility(View.VISIBLE);
                    }

                    public void onPlayError(AbsPlayer absPlayer, int what, int extra) {
                        if(DynamicSampleVideoModel.this.getHolder() == null) {
                            return;
                        }
                        DynamicSampleVideoModel.this.getHolder().videoView.removeCallbacks(mStartPlayRunnable);
                        playVideoError();
                    }

                    public void onInfo(int what, int extra) {
                    }
                });

                // Cover image is the same screen-sized URL as the thumbnail; the model loops,
                // reads the current mute flag and goes through the application's video cache
                // proxy.
                VideoModel videoModel = new VideoModel(mMediaBean.getVideoUrl(), getBigImageUrl(BaseApplication.app));
                videoModel.needMute(DynamicMainFragment.isMute).looping(true).cache(BaseApplication.appLike.getVideoCacheProxy());

                mVideoPlayer.setVideoModel(videoModel);

                // The view is handed the activity and player before startPlay; the third argument
                // is passed as null.
                getHolder().videoView.setup(mActivityRef.get(), mVideoPlayer, null);
                getHolder().videoView.startPlay();
            }
        }
    }

    /**
     * Does nothing when no holder is attached; otherwise stops the view first, then releases the
     * player but keeps the instance for reuse.
     */
    public void stopPlayVideo() {
        if(getHolder() == null) {
            return;
        }
        getHolder().videoView.stopPlay();
        if(mVideoPlayer != null) {
            mVideoPlayer.stopAndRelease();
            mVideoPlayer.clearYCPlayCallback();
            mVideoPlayer.setVideoModel((VideoModel) null);
        }

    }

    /**
     * After any failure the player is released and the current model's cache file deleted, so the
     * next attempt does not replay the same cached data; the idle overlays return.
     */
    private void playVideoError() {
        if(this.mVideoPlayer != null) {
            this.mVideoPlayer.stopAndRelease();
            this.mVideoPlayer.getVideoModel().deleteCacheFile();
        }

        this.setProgressVisibility(View.GONE);
        this.setPlayButtonVisibility(View.VISIBLE);
        this.setThumbViewVisibility(View.VISIBLE);
    }

    /**
     * This and the two setters below ignore calls made after unbind, when player callbacks can
     * still arrive with no holder.
     */
    private void setProgressVisibility(int visibility) {
        if(getHolder() == null) {
            return;
        }
        getHolder().videoProgressView.setVisibility(visibility);
    }

    private void setPlayButtonVisibility(int visibility) {
        if(getHolder() == null) {
            return;
        }
        getHolder().playIconView.setVisibility(visibility);
    }

    private void setThumbViewVisibility(int visibility) {
        if(getHolder() == null) {
            return;
        }
        getHolder().videoThumbImageView.setVisibility(visibility);
    }

    /**
     * Reports false whenever no holder or video view is attached.
     */
    private boolean isVideoPlaying() {
        if(getHolder() == null) {
            return false;
        }
        if(getHolder()!= null && getHolder().videoView != null) {
            return getHolder().videoView.isPlaying();
        }
        return false;
    }

    /**
     * Takes the first image, which must exist. Width over 800 px uses the full WebP URL, over 480
     * the 640 variant, otherwise the 320 variant; for example a 720-pixel-wide screen gets the 640
     * variant.
     */
    private String getBigImageUrl(Context context) {
        String url = this.mMediaBean.getImages().get(0).image;
        return context.getResources().getDisplayMetrics().widthPixels > 800 ? ImageDisplayer.getWebPPicUrl(url):(context.getResources().getDisplayMetrics().widthPixels > 480 ?ImageDisplayer.getWebPWh640PicUrl(url):ImageDisplayer.getWebPWh320PicUrl(url));
    }

    /**
     * Always the 160 variant of the first image, used as the low-data thumbnail and as the
     * companion of the large one.
     */
    private String getSmallImageUrl() {
        String url = this.mMediaBean.getImages().get(0).image;
        return ImageDisplayer.getWebPWh160PicUrl(url);
    }

    /**
     * Checked means sound on, so the shared flag stores its inverse; it is applied to this item's
     * video view and read by later playVideo calls on any model.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            DynamicMainFragment.isMute = !isChecked;
            if(getHolder() != null && getHolder().videoView != null) {
                getHolder().videoView.setMute(DynamicMainFragment.isMute);
            }

        }
    };
    /**
     * Heart image is picked at random each time. Fade in and scale from 0 to 1 run for 200 ms; the
     * fade out starts at 500 ms with the default animator duration of 300 ms, so it ends near 800
     * ms.
     */
    private void showLikeAnim() {
        getHolder().likeIconView.setImageResource(DynamicUtils.getRandomHeartImageResource());
        AnimatorSet likeAnimatorSet = new AnimatorSet();
        ObjectAnimator alphaOutAnimator = ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", new float[]{1.0F, 0.0F});
        alphaOutAnimator.setStartDelay(500L);
        likeAnimatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", new float[]{0.0F, 1.0F}).setDuration(200L), ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleX", new float[]{0.0F, 1.0F}).setDuration(200L), ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleY", new float[]{0.0F, 1.0F}).setDuration(200L), alphaOutAnimator});
        // Visibility changes are posted to the heart view: VISIBLE when the set starts, INVISIBLE
        // on end, cancel or repeat; exceptions thrown inside each posted run are caught and
        // printed.
        likeAnimatorSet.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                getHolder().likeIconView.post(new Runnable() {
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

            public void onAnimationEnd(Animator animation) {
                getHolder().likeIconView.post(new Runnable() {
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

            public void onAnimationCancel(Animator animation) {
                getHolder().likeIconView.post(new Runnable() {
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

            public void onAnimationRepeat(Animator animation) {
                getHolder().likeIconView.post(new Runnable() {
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
        likeAnimatorSet.start();
    }

    /**
     * Called on an item click with the bean held at that moment.
     */
    public abstract void onClickContent(MediaBean mediaBean);

    /**
     * Return true only when the like was applied; the heart animation runs only then.
     */
    public abstract boolean onClickLike(MediaBean mediaBean);

    @Override
    public boolean needPayload() {
        return true;
    }
}

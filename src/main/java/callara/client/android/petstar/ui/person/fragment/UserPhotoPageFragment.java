/*
 * Shows one page of a user's media: either a zoomable still picture downloaded as a bitmap, or a
 * looping, cached video with a thumbnail cover. The two factory methods store the URI, an optional
 * thumbnail URI and an isVideo flag in the arguments. onSafeViewCreated reads them and builds the
 * player, and onSafeActivityCreated chooses which view to show and then either starts the picture
 * download or hooks up the video tap. onSafeVisibilityChanged starts or stops playback as the page
 * is shown or hidden, and onSafeRelease frees the bitmap, the zoom attacher and the player; taps
 * and long presses go to the host's OnUserPhotoClickListener.
 */
package callara.client.android.petstar.ui.person.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.video.PausePlayVideoView;
import callara.client.android.uilibrary.photoview.PhotoViewAttacher;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.MediaPlayerImpl;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.model.VideoModel;

public class UserPhotoPageFragment extends PetstarFragment {
    private ImageView mSubsamplingScaleImageView;
    private View mProgressbar;
    /**
     * Holds the downloaded picture so onSafeRelease can recycle it; it stays null for video pages
     * and when the download fails.
     */
    private Bitmap mBitmap;
    private String mUri;
    private String mThumbUri;
    private PhotoViewAttacher mAttacher;
    private OnUserPhotoClickListener mListener;
    private boolean mIsVideo;
    /**
     * Created only for a video page with a non-empty URI; null otherwise and after onSafeRelease.
     */
    private IYCPlayer mVideoPlayer;
    private PausePlayVideoView mVideoView;
    /**
     * Built in code rather than inflated; it shows the thumbnail and is handed to the video view
     * as its cover image.
     */
    FrescoImageView frescoImageView;

    /**
     * Photo page: no thumbnail is stored, so mThumbUri reads back as null later.
     */
    public static UserPhotoPageFragment newInstance(String uri) {
        Bundle args = new Bundle();
        args.putString("data", uri);
        args.putBoolean("isVideo", false);
        UserPhotoPageFragment fragment = new UserPhotoPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Video page: thumbUri becomes the cover shown before and between playback.
     */
    public static UserPhotoPageFragment newInstance(String uri, String thumbUri) {
        Bundle args = new Bundle();
        args.putString("data", uri);
        args.putString("thumbUri", thumbUri);
        args.putBoolean("isVideo", true);
        UserPhotoPageFragment fragment = new UserPhotoPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With no listener set, taps and long presses are silently ignored.
     */
    public void setOnUserPhotoClickListener(OnUserPhotoClickListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    protected View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                    @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_photo, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // Relies on the arguments from newInstance; a fragment created any other way has no
        // arguments and fails here.
        mIsVideo=getArguments().getBoolean("isVideo");
        mUri = getArguments().getString("data");
        mThumbUri=getArguments().getString("thumbUri");

        mProgressbar = view.findViewById(R.id.progressbar);

        // The cover view is created for photo pages too, where the thumbnail URI is null.
        frescoImageView = new FrescoImageView(getActivity());
        frescoImageView.setImageURI(mThumbUri);
        mSubsamplingScaleImageView = (ImageView) view
                .findViewById(R.id.subsamplingScaleImageView);
        // The attacher wraps the image view to add zoom and tap handling; it must be updated after
        // each new bitmap.
        mAttacher = new PhotoViewAttacher(mSubsamplingScaleImageView);
        mVideoView = (PausePlayVideoView) view.findViewById(R.id.video_view);
        mVideoView.clickStopPlay(false);
        // square video area, as wide as the screen
        mVideoView.getLayoutParams().height=ScreenUtils.getScreenWidth(getContext());

        // A video page whose URI is null or empty gets no player; onSafeVisibilityChanged checks
        // the same condition, so playback is never started for it.
        if(mIsVideo &&!TextUtils.isEmpty(mUri)){
            VideoModel videoModel=new VideoModel(mUri,mThumbUri);
            // Loops playback and serves the file through the application's video cache proxy.
            videoModel.looping(true).cache(BaseApplication.appLike.getVideoCacheProxy());
            mVideoPlayer=new MediaPlayerImpl(getActivity());
            // on any playback error the cached file is dropped so it is fetched again next time
            mVideoPlayer.addYCPlayCallback(new YCPlayListener() {
                @Override
                public void onVideoSizeChanged(AbsPlayer player, int width, int height) {

                }

                @Override
                public void onStartPrepare(AbsPlayer player) {

                }

                @Override
                public void onPrepared(AbsPlayer player) {

                }

                @Override
                public void onVideoModelError(AbsPlayer player) {
                    mVideoPlayer.getVideoModel().deleteCacheFile();
                }

                @Override
                public void onPrepareError(AbsPlayer player,Exception e) {
                    mVideoPlayer.getVideoModel().deleteCacheFile();
                }

                @Override
                public void onBufferingUpdate(AbsPlayer player, int percent) {

                }

                @Override
                public void onStartSeek(AbsPlayer player) {

                }

                @Override
                public void onSeekComplete(AbsPlayer player) {

                }

                @Override
                public void onStartPlaying(AbsPlayer player) {
                    // The progress bar is hidden only when playback begins; the error callbacks
                    // above leave it showing.
                    mProgressbar.setVisibility(View.GONE);
                }

                @Override
                public void onInfo(int what, int extra) {

                }

                @Override
                public void onPlayError(AbsPlayer player, int what, int extra) {
                    mVideoPlayer.getVideoModel().deleteCacheFile();
                }

                @Override
                public void onPausePlaying(AbsPlayer player) {

                }

                @Override
                public void onStopPlaying(AbsPlayer player) {

                }

                @Override
                public void onCompletion(AbsPlayer player) {

                }

            });
            // The model is attached before setup so the video view receives a player that already
            // knows what to play.
            mVideoPlayer.setVideoModel(videoModel);
            mVideoView.setup(getActivity(),mVideoPlayer,frescoImageView);
        }
    }

    @Override
    public void onSafeActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        // A null URI becomes an empty string so the download call always gets a non-null value.
        String uri = mUri != null ? mUri.toString() : "";

        mVideoView.setVisibility(mIsVideo ? View.VISIBLE : View.GONE);
        // Shown for both kinds of page; a video hides it in onStartPlaying, a photo in the
        // download listener.
        mProgressbar.setVisibility(View.VISIBLE);
        mSubsamplingScaleImageView.setVisibility(mIsVideo ? View.GONE :View.VISIBLE);

        if(mIsVideo){
            // Video pages forward only taps; unlike photos they report no long press.
            mVideoView.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    if (mListener != null) {
                        mListener.onUserPhotoClick();
                    }
                }
            });
        }else{
            PictureController.getInstance().downloadPicToBitmap(getLoginAccount(), uri, new Listener<Bitmap>() {
                @Override
                public void onStart(Controller controller) {
                    super.onStart(controller);
                    mProgressbar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNext(Controller controller, Bitmap bitmap) {
                    super.onNext(controller, bitmap);
                    // A null or already recycled bitmap counts as a failure: the toast is the same
                    // as in onError, and mBitmap keeps its previous value.
                    if (bitmap == null || bitmap.isRecycled()) {
                        mProgressbar.setVisibility(View.GONE);
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_411));
                        return;
                    }
                    mBitmap = bitmap;
                    mSubsamplingScaleImageView.setImageBitmap(mBitmap);
                    // Lets the attacher pick up the new drawable's size before the user can zoom.
                    mAttacher.update();
                    mProgressbar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    super.onError(controller, e);
                    mProgressbar.setVisibility(View.GONE);
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_411));
                }
            });
            // A tap on the picture is reported as a page click; a tap outside it does nothing.
            mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View view, float x, float y) {
                    if (mListener != null) {
                        mListener.onUserPhotoClick();
                    }
                }

                @Override
                public void onOutsidePhotoTap() {
                }
            });
            // A long press hands back the page's original URI, and returning true consumes the
            // event so no plain click follows.
            mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mListener != null) {
                        mListener.onUserPhotoLongClick(mUri);
                    }
                    return true;
                }
            });
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mSubsamplingScaleImageView != null) {
            mSubsamplingScaleImageView.setImageBitmap(null);
        }
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
        // Skips recycling a bitmap that is already recycled, so a second release is harmless.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        if(mVideoPlayer!=null){
            mVideoPlayer.stopAndRelease();
            mVideoPlayer.clearYCPlayCallback();
            mVideoPlayer.setVideoModel(null);
            mVideoPlayer=null;
        }
    }

    @Override
    protected void onSafeVisibilityChanged(boolean isVisibleToUser, boolean hasFecthData) {
        super.onSafeVisibilityChanged(isVisibleToUser, hasFecthData);

        if(mIsVideo && !TextUtils.isEmpty(mUri) && mVideoView!=null){
            if(isVisibleToUser) {
                frescoImageView.setImageURI(mThumbUri);
                mVideoView.startPlay();

            }else{
                mVideoView.stopPlay();
                mVideoView.setup(getActivity(),mVideoPlayer,frescoImageView);
            }
        }
    }

    /**
     * Callbacks to the hosting screen: a plain tap on a photo or video page, and a long press on a
     * photo page carrying its URI.
     */
    public interface OnUserPhotoClickListener {
        void onUserPhotoClick();

        void onUserPhotoLongClick(String uri);
    }
}

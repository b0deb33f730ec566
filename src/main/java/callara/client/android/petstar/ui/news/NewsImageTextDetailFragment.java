/*
 * Shows one news picture full-screen. newInstance packs a PictureNewBean into the fragment
 * arguments, onSafeActivityCreated reads it back and calls downloadPicWithImageLoader on its image
 * URL, and the download listener hands the resulting local file to the image view. The file header
 * decides between a GIF path and a still-image path. The GIF path keeps the Animatable so pause
 * and resume can stop and restart it; the still-image path first stretches the view to fill its
 * parent. A progress bar shows while loading, any download or decode failure reveals a failure
 * view that retries the same URL when tapped, and one controller field holds the current download,
 * cancelled before each new request and on release.
 */
package callara.client.android.petstar.ui.news;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PictureNewBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

public class NewsImageTextDetailFragment extends PetstarFragment {
    /**
     * Null until onSafeActivityCreated reads the arguments, so a retry tap before then does
     * nothing.
     */
    private PictureNewBean mPictureNewBean;
    private FrescoImageView mSubsamplingScaleImageView;
    private View mProgressbar;
    /**
     * Handle of the latest download; replaced on every call to downloadPicWithImageLoader after
     * the previous one is cancelled.
     */
    private Controller mImageLoaderController;
    private OnClickPictureListener mOnClickPictureListener;
    private View mLoadingFailureView;
    /**
     * Set only in displayGif's onFinalImageSet, so it stays null while still images are shown and
     * pause/resume leave them alone.
     */
    private Animatable mAnimatable;
    /**
     * True between onSafePause and onSafeResume; a GIF that finishes loading while this is set is
     * not started until resume.
     */
    private boolean isOnPause = false;

    /**
     * The bean goes under the "pictureNewBean" key, the same key onSafeActivityCreated reads, so
     * it must be Serializable.
     */
    public static NewsImageTextDetailFragment newInstance(PictureNewBean pictureNewBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("pictureNewBean", pictureNewBean);

        NewsImageTextDetailFragment fragment = new NewsImageTextDetailFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    public void setOnClickPictureListener(OnClickPictureListener onClickPictureListener) {
        mOnClickPictureListener = onClickPictureListener;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_detail, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mProgressbar = view.findViewById(R.id.progressbar);
        mSubsamplingScaleImageView = (FrescoImageView) view.findViewById(R.id.subsamplingScaleImageView);
        mLoadingFailureView = view.findViewById(R.id.loaing_failure_layout);
        TextView loading_failure_tv = (TextView) view.findViewById(R.id.loading_failure_tv);
        loading_failure_tv.setTypeface(Helper.getCustomTypeface(getContext()));

        // The failure view is only visible after an error; tapping it reruns the download with the
        // same image URL, and does nothing if the bean is missing or its image is empty.
        mLoadingFailureView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mPictureNewBean != null) {
                    if (!StringUtils.isEmpty(mPictureNewBean.image)) {
                        downloadPicWithImageLoader(mPictureNewBean.image);
                    }
                }
            }
        });
    }

    @Override
    public void onSafeActivityCreated(Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // The download starts here rather than in onSafeViewCreated; onActivityCreated runs after
        // onViewCreated, so the views the callbacks toggle have already been found.
        mPictureNewBean = (PictureNewBean) bundle.getSerializable("pictureNewBean");
        if (mPictureNewBean != null) {
            if (!StringUtils.isEmpty(mPictureNewBean.image)) {
                downloadPicWithImageLoader(mPictureNewBean.image);
            }
        }
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        isOnPause = true;
        // Stops GIF playback while the fragment is paused; onSafeResume restarts it if it is not
        // running.
        if (mAnimatable != null && mAnimatable.isRunning()) {
            mAnimatable.stop();
        }
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        isOnPause = false;
        if (mAnimatable != null && !mAnimatable.isRunning()) {
            mAnimatable.start();
        }
    }

    public void downloadPicWithImageLoader(String url) {
        // Cancelling first means only the newest request can update the views, e.g. a retry tap
        // while an earlier download is still pending.
        cancelController(mImageLoaderController);
        mImageLoaderController = PictureController.getInstance().downloadPicWithImageLoader(AccountManager.getInstance().getLoginAccount(), url, new Listener<File>() {

            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                mProgressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(Controller controller, File file) {
                super.onNext(controller, file);
                // The type comes from the file's leading bytes, not from the URL, so a GIF served
                // under another extension still takes the animated path.
                String imageFileType = FileUtils.getImageFileType(FileUtils.getFileHeader(file.getAbsolutePath()));
                if (imageFileType.equals("gif")) {
                    displayGif(file);
                } else {
                    // Only the still-image path resets the view to MATCH_PARENT in both directions
                    // before display; the GIF path keeps the layout params it already has.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    mSubsamplingScaleImageView.setLayoutParams(params);
                    displayJpg(file);
                }
            }

            private void displayJpg(File file) {
                Uri uri = Uri.fromFile(file);
                // CENTER_INSIDE fits the whole picture inside the view without cropping.
                mSubsamplingScaleImageView.setDraweeHierarchy(ScalingUtils.ScaleType.CENTER_INSIDE);
                mSubsamplingScaleImageView.setImageURIWithControllerListener(uri, new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(
                            String id,
                            ImageInfo imageInfo,
                            Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        try {
                            float height = imageInfo.getHeight();
                            float width = imageInfo.getWidth();
                            // Width over height, e.g. 800x600 gives 1.33, which setAspectRatio
                            // uses to size the view; an exception in this block is only printed,
                            // and the progress bar then stays visible.
                            float aspectRatio = width / height;
                            mSubsamplingScaleImageView.setAspectRatio(aspectRatio);
                            mProgressbar.setVisibility(View.GONE);
                            setLoadingFailureViewVisibility(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        mProgressbar.setVisibility(View.GONE);
                        setLoadingFailureViewVisibility(true);
                    }
                });
            }

            private void displayGif(File file) {
                Uri uri = Uri.fromFile(file);
                mSubsamplingScaleImageView.setDraweeHierarchy(ScalingUtils.ScaleType.CENTER_INSIDE);
                mSubsamplingScaleImageView.setImageURIWithControllerListener(uri, new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(
                            String id,
                            ImageInfo imageInfo,
                            Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        try {
                            float height = imageInfo.getHeight();
                            float width = imageInfo.getWidth();
                            float aspectRatio = width / height;
                            mSubsamplingScaleImageView.setAspectRatio(aspectRatio);

                            // Kept in the field so onSafePause and onSafeResume can control
                            // playback; autoplay is skipped while paused and left to onSafeResume.
                            mAnimatable = animatable;
                            if (mAnimatable != null && !isOnPause) {
                                mAnimatable.start();
                            }
                            mProgressbar.setVisibility(View.GONE);
                            setLoadingFailureViewVisibility(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        mProgressbar.setVisibility(View.GONE);
                        setLoadingFailureViewVisibility(true);
                    }
                });
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                mProgressbar.setVisibility(View.GONE);
                setLoadingFailureViewVisibility(true);
            }
        });
        registController(mImageLoaderController);
    }

    /**
     * true shows the failure view; false uses GONE so it takes no space in the layout.
     */
    private void setLoadingFailureViewVisibility(boolean visibility) {
        mLoadingFailureView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels any pending download when the fragment is released, then requests a garbage
        // collection.
        cancelController(mImageLoaderController);
        System.gc();
    }
}

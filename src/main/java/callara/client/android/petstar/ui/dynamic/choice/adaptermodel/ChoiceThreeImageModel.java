/*
 * Epoxy list model that shows up to the first three images of a MediaBean in three image views,
 * with single and double taps handled on the whole layout. On a mobile connection a full bind
 * loads only thumbnails. On other connections the first slot gets a screen-width-sized image and
 * the other two get the 320 variant, each with the 160 thumbnail as preview. Since needPayload
 * returns true, a bind with payloads on mobile performs that larger load later. A missing image
 * index yields null URLs, and that slot's thumbnail is skipped. A double tap calls the subclass's
 * onClickLike and plays the shared heart animation when it returns true.
 */
package callara.client.android.petstar.ui.dynamic.choice.adaptermodel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.facebook.imagepipeline.request.ImageRequest;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.DynamicUtils;
import callara.client.android.support.DeviceYearUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class ChoiceThreeImageModel extends YCEpoxyModelWithHolder<ChoiceThreeImageModel.ThreeImageHolder> implements IYCModel<MediaBean> {
    private MediaBean mMediaBean;

    /**
     * Both callbacks read mMediaBean at tap time and hand it to the subclass hooks.
     */
    private ViewUtils.OnDoubleClickListener mShareThumbViewOnDoubleClickListener = new ViewUtils.OnDoubleClickListener() {

        @Override
        public void OnSingleClick(View view) {
            onClickContent(mMediaBean);
        }

        @Override
        public void OnDoubleClick(View view) {
            // The heart plays only when the subclass accepts the like.
            if (onClickLike(mMediaBean)) {
                showLikeAnim();
            }
        }
    };

    public ChoiceThreeImageModel(MediaBean MediaBean) {
        super();
        mMediaBean = MediaBean;
    }

    @Override
    protected ThreeImageHolder createNewHolder() {
        return new ThreeImageHolder();
    }

    @Override
    public void bind(final ThreeImageHolder holder) {
        super.bind(holder);
        // Mobile data gets thumbnails now, and larger images only through the payload bind.
        if (NetworkUtils.isMobileConnected(BaseApplication.app)) {
            bindImageViewLowedAt(holder);
        } else {
            bindImageViewHighedAt(holder);
        }
        // Clears any heart left on a reused holder.
        holder.likeIconView.setVisibility(View.GONE);
        // Registered on the container rather than each image, so a tap on any of the three images
        // is one gesture.
        ViewUtils.registerDoubleClickListener(holder.imageLayout, mShareThumbViewOnDoubleClickListener);
    }

    @Override
    public void bind(ThreeImageHolder holder, List<Object> payloads) {
        super.bind(holder, payloads);
        // Non-mobile connections already received the larger images in the full bind, so only
        // mobile needs this pass.
        if (NetworkUtils.isMobileConnected(BaseApplication.app)) {
            bindImageViewHighedAt(holder);
        }
    }

    private void bindImageViewLowedAt(ThreeImageHolder holder) {
        // The index picks both the view slot and the image in the bean's list.
        for (int i = 0; i < 3; i++) {
            FrescoImageView view;
            if (i == 0) {
                view = holder.imageView1;
            } else if (i == 1) {
                view = holder.imageView2;
            } else {
                view = holder.imageView3;
            }

            String small = getSmallImageUrl(i);
            // Null when the bean has fewer than i+1 images; with two images, the third view gets
            // no thumbnail request.
            if (small != null) {
                // Same mapping as the single-image model: levels 1 to 3 limit the fetch to memory
                // cache, disk cache or full network, and anything else loads normally.
                int deviceLever = DeviceYearUtils.getDeviceLevel(BaseApplication.app);
                if (deviceLever == 1) {
                    view.setImageURIWithRequestLevel(small, ImageRequest.RequestLevel.ENCODED_MEMORY_CACHE);
                } else if (deviceLever == 2) {
                    view.setImageURIWithRequestLevel(small, ImageRequest.RequestLevel.DISK_CACHE);
                } else if (deviceLever == 3) {
                    view.setImageURIWithRequestLevel(small, ImageRequest.RequestLevel.FULL_FETCH);
                } else {
                    view.setImageURI(small);
                }
            }
        }
    }

    private void bindImageViewHighedAt(ThreeImageHolder holder) {
        for (int i = 0; i < 3; i++) {
            FrescoImageView view;
            if (i == 0) {
                view = holder.imageView1;
            } else if (i == 1) {
                view = holder.imageView2;
            } else {
                view = holder.imageView3;
            }
            // Only the first slot gets the screen-width image; slots 1 and 2 use the 320 variant
            // with the thumbnail as preview.
            if (i == 0) {
                Uri big = UriUtils.parseUri(getBigImageUrl(BaseApplication.app, i));
                Uri small = UriUtils.parseUri(getSmallImageUrl(i));
                view.setLowImageURI(big, small);
            } else {
                Uri middle = UriUtils.parseUri(getMiddleImageUrl(i));
                Uri small = UriUtils.parseUri(getSmallImageUrl(i));
                view.setLowImageURI(middle, small);
            }
        }
    }

    /**
     * Null when index is past the last image. Otherwise width picks the variant: 1080 px gives the
     * full WebP, 720 px gives 640, and 480 px or less gives 320.
     */
    private String getBigImageUrl(Context context, int index) {
        if (mMediaBean.getImages().size() > index) {
            String big = mMediaBean.getImages().get(index).image;
            if (context.getResources().getDisplayMetrics().widthPixels > 960) {
                return ImageDisplayer.getWebPPicUrl(big);
            } else if (context.getResources().getDisplayMetrics().widthPixels > 480) {
                return ImageDisplayer.getWebPWh640PicUrl(big);
            } else {
                return ImageDisplayer.getWebPWh320PicUrl(big);
            }
        }
        return null;
    }

    /**
     * Null when index is past the last image; otherwise the 320 variant.
     */
    private String getMiddleImageUrl(int index) {
        if (mMediaBean.getImages().size() > index) {
            return ImageDisplayer.getWebPWh320PicUrl(mMediaBean.getImages().get(index).image);
        }
        return null;
    }

    /**
     * Null when index is past the last image; this null is what makes the thumbnail loop skip a
     * slot.
     */
    private String getSmallImageUrl(int index) {
        if (mMediaBean.getImages().size() > index) {
            return ImageDisplayer.getWebP160PicUrl(mMediaBean.getImages().get(index).image);
        }
        return null;
    }

    @Override
    public MediaBean getData() {
        return mMediaBean;
    }

    /**
     * The heart scales and fades in over 200 ms, while a delayed fade-out starting at 500 ms hides
     * it again. Posted visibility changes show the icon at start and hide it on end, cancel or
     * repeat.
     */
    private void showLikeAnim() {
        getHolder().likeIconView.setImageResource(DynamicUtils.getRandomHeartImageResource());
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", 1f, 0f);
        alpha.setStartDelay(500);
        animatorSet.playTogether(ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", 0f, 1f).setDuration(200), ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleX", 0f, 1f).setDuration(200), ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleY", 0f, 1f).setDuration(200), alpha);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                getHolder().likeIconView.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.VISIBLE);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                getHolder().likeIconView.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.INVISIBLE);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                getHolder().likeIconView.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.INVISIBLE);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                getHolder().likeIconView.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.INVISIBLE);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        animatorSet.start();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.three_image_model;
    }

    /**
     * Holds the container, the three image views and the heart icon found once per inflated
     * layout.
     */
    class ThreeImageHolder extends YCEpoxyHolder {
        private View imageLayout;
        private FrescoImageView imageView1;
        private FrescoImageView imageView2;
        private FrescoImageView imageView3;
        private ImageView likeIconView;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            imageLayout = view.findViewById(R.id.image_layout);
            imageView1 = (FrescoImageView) view.findViewById(R.id.image1);
            imageView2 = (FrescoImageView) view.findViewById(R.id.image2);
            imageView3 = (FrescoImageView) view.findViewById(R.id.image3);
            likeIconView = (ImageView) view.findViewById(R.id.like_icon);
        }
    }

    /**
     * Returns whether the like was accepted; true plays the heart animation.
     */
    abstract public boolean onClickLike(MediaBean MediaBean);

    abstract public void onClickContent(MediaBean MediaBean);

    /**
     * Marks the model as using the payload form of bind, which upgrades images on mobile
     * connections.
     */
    @Override
    public boolean needPayload() {
        return true;
    }
}

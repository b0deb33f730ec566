/*
 * Epoxy list model that shows the first two images of a MediaBean side by side and turns taps on
 * them into content and like callbacks. On a mobile connection the full bind loads only the
 * 160-size thumbnails, using a request level picked by device level. A later payload bind then
 * upgrades them to the screen-sized images. On other connections the screen-sized image is bound
 * at once, together with the thumbnail. Subclasses decide what a single tap and a double tap do,
 * and a double tap the subclass accepts plays a heart animation over the images.
 */
package callara.client.android.petstar.ui.dynamic.choice.adaptermodel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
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

/**
 * Abstract because both click reactions come from subclasses; the model's data is the MediaBean it
 * was built with.
 */
public abstract class ChoiceTwoImageModel extends YCEpoxyModelWithHolder<ChoiceTwoImageModel.TwoImageHolder> implements IYCModel<MediaBean> {

    /**
     * Source of every image URL and the object handed to both click callbacks; it is assigned only
     * in the constructor.
     */
    private MediaBean mMediaBean;

    public ChoiceTwoImageModel(MediaBean mediaBean) {
        mMediaBean = mediaBean;
    }

    protected ChoiceTwoImageModel.TwoImageHolder createNewHolder(){
        return new ChoiceTwoImageModel.TwoImageHolder();
    }

    /**
     * Full bind: picks image quality by connection type and hides the like icon, so a heart left
     * visible by an earlier bind does not carry over. It also attaches the tap listener to the
     * whole image area.
     */
    @Override
    public void bind(final ChoiceTwoImageModel.TwoImageHolder holder) {
        super.bind(holder);
        if (NetworkUtils.isMobileConnected(BaseApplication.app)) {
            bindImageViewLowedAt(holder);
        } else {
            bindImageViewHighedAt(holder);
        }
        holder.likeIconView.setVisibility(View.GONE);
        ViewUtils.registerDoubleClickListener(holder.imageLayout, mShareThumbViewOnDoubleClickListener);
    }

    /**
     * Acts only on mobile connections, where it replaces the thumbnails from the full bind with
     * the screen-sized images; on other connections the full bind has already loaded those.
     */
    @Override
    public void bind(ChoiceTwoImageModel.TwoImageHolder holder, List<Object> payloads) {
        super.bind(holder, payloads);
        if (NetworkUtils.isMobileConnected(BaseApplication.app)) {
            bindImageViewHighedAt(holder);
        }
    }

    /**
     * Device level picks the lowest Fresco request level allowed: 1 uses only the encoded memory
     * cache, 2 also allows the disk cache, 3 allows the network, and any other value uses the
     * view's plain setImageURI. With levels 1 and 2 an image not already cached is not fetched. A
     * null URL, from a bean with fewer than two images, leaves that view untouched.
     */
    private void bindImageViewLowedAt(ChoiceTwoImageModel.TwoImageHolder holder) {
        for (int i = 0; i < 2; i++) {
            FrescoImageView view;
            if (i == 0) {
                view = holder.imageView1;
            } else {
                view = holder.imageView2;
            }
            String imageUrl = getSmallImageUrl(i);
            if (imageUrl != null) {
                int deviceLevel = DeviceYearUtils.getDeviceLevel(BaseApplication.app);
                if (deviceLevel == 1) {
                    view.setImageURIWithRequestLevel(imageUrl, ImageRequest.RequestLevel.ENCODED_MEMORY_CACHE);
                } else if (deviceLevel == 2) {
                    view.setImageURIWithRequestLevel(imageUrl, ImageRequest.RequestLevel.DISK_CACHE);
                } else if (deviceLevel == 3) {
                    view.setImageURIWithRequestLevel(imageUrl, ImageRequest.RequestLevel.FULL_FETCH);
                } else {
                    view.setImageURI(imageUrl);
                }
            }
        }
    }

    /**
     * Each view gets the screen-sized URL and the 160 thumbnail URL together, both run through
     * UriUtils.parseUri; either is null when the bean has no image at that index.
     */
    private void bindImageViewHighedAt(ChoiceTwoImageModel.TwoImageHolder holder) {
        for (int i = 0; i < 2; i++) {
            FrescoImageView view;
            if (i == 0) {
                view = holder.imageView1;
            } else {
                view = holder.imageView2;
            }
            view.setLowImageURI(UriUtils.parseUri(getBigImageUrl(BaseApplication.app, i)), UriUtils.parseUri(getSmallImageUrl(i)));
        }
    }

    /**
     * Uses the 640 variant on screens wider than 960 pixels, else the 320 variant: a
     * 1080-pixel-wide screen gets 640, a 720-pixel one gets 320. Returns null when the bean has no
     * image at this index.
     */
    private String getBigImageUrl(Context context, int index) {
        if (mMediaBean.getImages().size() > index) {
            String url = mMediaBean.getImages().get(index).image;
            if (context.getResources().getDisplayMetrics().widthPixels > 960) {
                return ImageDisplayer.getWebPWh640PicUrl(url);
            } else {
                return ImageDisplayer.getWebPWh320PicUrl(url);
            }
        }
        return null;
    }

    /**
     * For a bean with a single image, index 0 yields its thumbnail URL and index 1 yields null.
     */
    private String getSmallImageUrl(int index) {
        if (mMediaBean.getImages().size() > index) {
            String url = mMediaBean.getImages().get(index).image;
            return ImageDisplayer.getWebPWh160PicUrl(url);
        }
        return null;
    }

    @Override
    public MediaBean getData() {
        return mMediaBean;
    }

    /**
     * Views are looked up once per holder; both bind paths and the like animation read these
     * fields.
     */
    class TwoImageHolder extends YCEpoxyHolder {
        private View imageLayout;
        private FrescoImageView imageView1;
        private FrescoImageView imageView2;
        private ImageView likeIconView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            imageLayout = itemView.findViewById(R.id.image_layout);
            imageView1 = (FrescoImageView) itemView.findViewById(R.id.image1);
            imageView2 = (FrescoImageView) itemView.findViewById(R.id.image2);
            likeIconView = (ImageView) itemView.findViewById(R.id.like_icon);
        }
    }

    /**
     * Always true; the payload overload of bind is where mobile connections upgrade to larger
     * images.
     */
    @Override
    public boolean needPayload() {
        return true;
    }

    /**
     * Created once per model and reattached on every full bind. A single tap reports the bean as
     * opened; a double tap asks the subclass to like it and animates only when that call returns
     * true.
     */
    private ViewUtils.OnDoubleClickListener mShareThumbViewOnDoubleClickListener = new ViewUtils.OnDoubleClickListener() {
        @Override
        public void OnSingleClick(View view) {
            onClickContent(mMediaBean);
        }

        @Override
        public void OnDoubleClick(View view) {
            if (onClickLike(mMediaBean)) {
                showLikeAnim();
            }
        }
    };

    public abstract void onClickContent(MediaBean mediaBean);

    /**
     * Return true to play the heart animation after a double tap; false skips it.
     */
    public abstract boolean onClickLike(MediaBean mediaBean);

    /**
     * Shows a random heart that fades in and grows from zero to full size over 200 ms. The delayed
     * fade-out starts at 500 ms and, with ObjectAnimator's default 300 ms duration, ends at 800
     * ms.
     */
    private void showLikeAnim() {
        getHolder().likeIconView.setImageResource(DynamicUtils.getRandomHeartImageResource());
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator likeAlpha = ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", 1f, 0f);
        likeAlpha.setStartDelay(500);
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", 0f, 1f).setDuration(200),
                ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleX", 0f, 1f).setDuration(200),
                ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleY", 0f, 1f).setDuration(200),
                likeAlpha);
        // Shows the icon when the set starts and hides it on end, cancel or repeat, leaving it
        // INVISIBLE rather than GONE between animations. Each change is posted to the icon's queue
        // instead of run inside the animator callback.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                getHolder().likeIconView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                getHolder().likeIconView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                getHolder().likeIconView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                getHolder().likeIconView.post(new Runnable() {
                    @Override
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
        animatorSet.start();
    }

    /**
     * The inflated layout supplies the image_layout, image1, image2 and like_icon ids that the
     * holder looks up.
     */
    @Override
    protected int getDefaultLayout() {
        return R.layout.two_image_model;
    }
}

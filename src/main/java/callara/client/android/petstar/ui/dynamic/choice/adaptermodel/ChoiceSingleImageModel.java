/*
 * Epoxy list model that shows the first image of a MediaBean, with an optional image-count badge
 * and tap handling. A full bind first sizes the image view from the image's "width,height" string
 * and resets the heart icon and badge. On a mobile connection it then loads only the 160
 * thumbnail. On other connections it loads a screen-width-sized image with that thumbnail as the
 * low-resolution preview. Because needPayload returns true, a bind with payloads on mobile swaps
 * in the large image later. A single tap goes to onClickContent, and a double tap goes to
 * onClickLike, which triggers a heart animation when it returns true; both are supplied by
 * subclasses.
 */
package callara.client.android.petstar.ui.dynamic.choice.adaptermodel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.request.ImageRequest;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.DynamicUtils;
import callara.client.android.support.DeviceYearUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.LoadProgressBarDrawable;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class ChoiceSingleImageModel extends YCEpoxyModelWithHolder<ChoiceSingleImageModel.SampleImageHolder> implements IYCModel<MediaBean> {
    /**
     * Created once per model and registered on the image view in each bind; both callbacks read
     * mMediaBean at tap time, so a bean swapped in through setup() is the one passed on.
     */
    private ViewUtils.OnDoubleClickListener mShareThumbViewOnDoubleClickListener = new ViewUtils.OnDoubleClickListener() {

        @Override
        public void OnSingleClick(View view) {
            onClickContent(mMediaBean);
        }

        @Override
        public void OnDoubleClick(View view) {
            // The subclass decides whether the like counts; the heart plays only on true.
            if (onClickLike(mMediaBean)) {
                showLikeAnim();
            }
        }
    };
    private MediaBean mMediaBean;
    /**
     * Fixed at construction; when false the badge stays hidden whatever the count.
     */
    private boolean isShowImageCount;

    public ChoiceSingleImageModel(MediaBean mediaBean,boolean isShowImageCount) {
        super();
        mMediaBean = mediaBean;
        this.isShowImageCount = isShowImageCount;
    }

    /**
     * Replaces the bean without rebinding; views change only on the next bind call.
     */
    public void setup(MediaBean mediaBean) {
        mMediaBean = mediaBean;
    }

    @Override
    protected SampleImageHolder createNewHolder() {
        return new SampleImageHolder();
    }

    @Override
    public void bind(final SampleImageHolder holder) {
        super.bind(holder);
        // Aspect ratio is set before any image request so the view is already at its final height
        // when the image arrives.
        setContentSize();
        // Reset because a reused holder may still show the heart from an earlier double tap.
        holder.likeIconView.setVisibility(View.GONE);
        // Badge shows only for more than one image: a count of 1 hides it, a count of 3 shows "3".
        if(isShowImageCount && mMediaBean.getImageCount() > 1) {
            holder.imageCountView.setText(String.valueOf(mMediaBean.getImageCount()));
            holder.imageCountView.setVisibility(View.VISIBLE);
        }else{
            holder.imageCountView.setVisibility(View.GONE);
        }
        // Mobile data gets just the thumbnail here; the payload bind can upgrade it.
        if (NetworkUtils.isMobileConnected(BaseApplication.app)) {
            bindImageViewLowedAt(holder);
        } else {
            bindImageViewHighedAt(holder);
        }
        ViewUtils.registerDoubleClickListener(holder.imageView, mShareThumbViewOnDoubleClickListener);
    }

    @Override
    public void bind(SampleImageHolder holder, List<Object> payloads) {
        super.bind(holder, payloads);
        if (NetworkUtils.isMobileConnected(BaseApplication.app)) {
            bindImageViewHighedAt(holder);
        }
    }

    private void bindImageViewLowedAt(SampleImageHolder holder) {
        String small = getSmallImageUrl();
        if (small != null) {
            // Levels 1, 2 and 3 cap how far Fresco may go for the thumbnail: memory cache only, up
            // to disk cache, or a full network fetch; any other level uses a plain setImageURI.
            int deviceLever = DeviceYearUtils.getDeviceLevel(BaseApplication.app);
            if (deviceLever == 1) {
                holder.imageView.setImageURIWithRequestLevel(small, ImageRequest.RequestLevel.ENCODED_MEMORY_CACHE);
            } else if (deviceLever == 2) {
                holder.imageView.setImageURIWithRequestLevel(small, ImageRequest.RequestLevel.DISK_CACHE);
            } else if (deviceLever == 3) {
                holder.imageView.setImageURIWithRequestLevel(small, ImageRequest.RequestLevel.FULL_FETCH);
            } else {
                holder.imageView.setImageURI(small);
            }
        }
    }

    private void bindImageViewHighedAt(SampleImageHolder holder) {
        // The thumbnail is passed as the low-resolution image shown while the large one loads.
        Uri big = UriUtils.parseUri(getBigImageUrl(BaseApplication.app));
        Uri small = UriUtils.parseUri(getSmallImageUrl());
        holder.imageView.setLowImageURI(big, small);
    }

    /**
     * Chooses the size variant by screen width: 1080 px gets the full-size WebP, 720 px gets the
     * 640 variant, 480 px or less gets the 320 variant. Needs at least one image, since get(0)
     * throws on an empty list.
     */
    private String getBigImageUrl(Context context) {
        String big = mMediaBean.getImages().get(0).image;
        if (context.getResources().getDisplayMetrics().widthPixels > 960) {
            return ImageDisplayer.getWebPPicUrl(big);
        } else if (context.getResources().getDisplayMetrics().widthPixels > 480) {
            return ImageDisplayer.getWebPWh640PicUrl(big);
        } else {
            return ImageDisplayer.getWebPWh320PicUrl(big);
        }
    }

    private String getSmallImageUrl() {
        return ImageDisplayer.getWebPWh160PicUrl(mMediaBean.getImages().get(0).image);
    }

    /**
     * Spaces are removed and the string is split on commas, so " 640, 480" gives {640, 480}. Any
     * other shape, such as "640x480" or three parts, or an empty size, gives {0, 0}.
     */
    public int[] getImageSize() {
        String size = mMediaBean.getImages().get(0).size;
        if (!TextUtils.isEmpty(size)) {
            size = size.replaceAll(" ", "");
            String[] imageSizes = size.split(",");
            if (imageSizes.length == 2 && ValidationUtils.isNumber(imageSizes[0]) && ValidationUtils.isNumber(imageSizes[1])) {
                return new int[]{Integer.valueOf(imageSizes[0]), Integer.valueOf(imageSizes[1])};
            }
        }
        return new int[]{0, 0};
    }

    @Override
    public MediaBean getData() {
        return mMediaBean;
    }

    private void setContentSize() {
        int[] imageSize = getImageSize();
        // Width over height: 640x480 gives 1.333. A zero or missing dimension falls back to a
        // square.
        if (imageSize != null && imageSize[0] > 0 && imageSize[1] > 0) {
            getHolder().imageView.setAspectRatio((imageSize[0] * 1.0f) / imageSize[1]);
        } else {
            getHolder().imageView.setAspectRatio(1.0f);
        }
    }

    /**
     * The heart scales and fades in over 200 ms. At the same time a fade-out with a 500 ms start
     * delay runs, so the icon shows briefly and then disappears. The listener shows the icon at
     * start and hides it on end, cancel or repeat.
     */
    private void showLikeAnim() {
        getHolder().likeIconView.setImageResource(DynamicUtils.getRandomHeartImageResource());
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", 1f, 0f);
        alpha.setStartDelay(500);
        // All four animators start together; only the delay on the final alpha separates fade-in
        // from fade-out.
        animatorSet.playTogether(ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", 0f, 1f).setDuration(200), ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleX", 0f, 1f).setDuration(200), ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleY", 0f, 1f).setDuration(200), alpha);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility changes are posted to the view's queue and wrapped in try/catch, so a
                // failure is printed instead of thrown from the callback.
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
        return R.layout.sample_image_model;
    }

    /**
     * Holds the views found once per inflated layout, so bind only sets content.
     */
    class SampleImageHolder extends YCEpoxyHolder {
        private FrescoImageView imageView;
        private ImageView likeIconView;
        private TextView imageCountView;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            imageView = (FrescoImageView) view.findViewById(R.id.image);
            LoadProgressBarDrawable progressBarDrawable = new LoadProgressBarDrawable();
            progressBarDrawable.setColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));

            // The image is drawn FIT_XY, which is why bind sets the view's aspect ratio from the
            // image size to keep it undistorted.
            imageView.setDraweeHierarchy(ScalingUtils.ScaleType.FIT_XY, R.color.eeeeee, R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER, R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER, progressBarDrawable, 300);

            likeIconView = (ImageView) view.findViewById(R.id.like_icon);
            imageCountView = (TextView) view.findViewById(R.id.image_num);
        }
    }

    /**
     * Returns whether the like was accepted; true plays the heart animation.
     */
    abstract public boolean onClickLike(MediaBean mediaBean);

    abstract public void onClickContent(MediaBean mediaBean);

    /**
     * Marks the model as using the payload form of bind, which here upgrades to the large image on
     * mobile connections.
     */
    @Override
    public boolean needPayload() {
        return true;
    }
}

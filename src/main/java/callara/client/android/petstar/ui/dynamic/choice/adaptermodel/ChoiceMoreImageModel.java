/*
 * Shows up to four thumbnails of one MediaBean in a grid, adds a "+N" badge when there are more
 * images, and turns single and double taps on the grid into abstract callbacks. A full bind
 * chooses how to load images from the network type. On a mobile connection it loads only the small
 * images, with a cache-limited request level chosen by device level. Otherwise it loads larger
 * images and uses the small ones as low-resolution placeholders. needPayload returns true, and a
 * bind with payloads on a mobile connection upgrades the tiles to the larger images. A double tap
 * that onClickLike accepts plays a heart animation.
 */
package callara.client.android.petstar.ui.dynamic.choice.adaptermodel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

public abstract class ChoiceMoreImageModel extends YCEpoxyModelWithHolder<ChoiceMoreImageModel.MoreImageHolder>
        implements IYCModel<MediaBean> {

    /**
     * Its image list is read on every bind and every URL lookup. Positions past the end of the
     * list give null URLs.
     */
    private MediaBean mMediaBean;

    public ChoiceMoreImageModel(MediaBean mediaBean) {
        mMediaBean = mediaBean;
    }

    /**
     * Registered on imageLayout in bind. One tap opens the content and two taps ask the subclass
     * to like it. The heart plays only when onClickLike returns true.
     */
    private ViewUtils.OnDoubleClickListener mShareThumbViewOnDoubleClickListener = new ViewUtils.OnDoubleClickListener() {
        @Override
        public void OnSingleClick(View v) {
            onClickContent(mMediaBean);
        }

        @Override
        public void OnDoubleClick(View v) {
            if (onClickLike(mMediaBean)) {
                showLikeAnim();
            }
        }
    };

    @Override
    protected MoreImageHolder createNewHolder() {
        return new MoreImageHolder();
    }

    @Override
    public void bind(MoreImageHolder holder) {
        super.bind(holder);
        // Example: on a mobile connection only the small-URL path runs here, and the later payload
        // bind upgrades the same tiles to larger images.
        if (NetworkUtils.isMobileConnected(BaseApplication.app)) {
            bindImageViewLowedAt(holder);
        } else {
            bindImageViewHighedAt(holder);
        }

        // Badge example: 6 images give the text "+3". With 4 or fewer images the badge is hidden.
        int imageSize = mMediaBean.getImages().size();
        if (imageSize > 4) {
            holder.moreView.setText("+" + (imageSize - 3));
            holder.moreView.setVisibility(View.VISIBLE);
        } else {
            holder.moreView.setVisibility(View.GONE);
        }
        // Reset to GONE on every bind. showLikeAnim makes it visible only while the animation
        // runs.
        holder.likeIconView.setVisibility(View.GONE);
        ViewUtils.registerDoubleClickListener(holder.imageLayout, mShareThumbViewOnDoubleClickListener);
    }

    @Override
    public void bind(MoreImageHolder holder, List<Object> payloads) {
        super.bind(holder, payloads);
        if (NetworkUtils.isMobileConnected(BaseApplication.app)) {
            bindImageViewHighedAt(holder);
        }
    }

    /**
     * Loads the small URL into each tile. The Fresco request level limits where the image may come
     * from. Level 1 allows only the encoded memory cache, level 2 allows memory or disk cache, and
     * level 3 allows a full fetch including the network. Any other level uses a plain setImageURI.
     * A tile whose position has no image is skipped and keeps whatever it showed before.
     */
    private void bindImageViewLowedAt(MoreImageHolder holder) {
        for (int i = 0; i < 4; i++) {
            FrescoImageView moreImageView = null;
            // Maps loop index 0..3 to the four tile views. Because the loop stops at 4, every
            // index matches a case, so moreImageView is never left null.
            switch (i) {
                case 0:
                    moreImageView = holder.imageView1;
                    break;
                case 1:
                    moreImageView = holder.imageView2;
                    break;
                case 2:
                    moreImageView = holder.imageView3;
                    break;
                case 3:
                    moreImageView = holder.imageView4;
                    break;
            }

            String imageUrl = getSmallImageUrl(i);
            if (imageUrl != null) {
                int level = DeviceYearUtils.getDeviceLevel(BaseApplication.app);
                if (level == 1) {
                    moreImageView.setImageURIWithRequestLevel(imageUrl,
                            ImageRequest.RequestLevel.ENCODED_MEMORY_CACHE);
                } else if (level == 2) {
                    moreImageView.setImageURIWithRequestLevel(imageUrl, ImageRequest.RequestLevel.DISK_CACHE);
                } else if (level == 3) {
                    moreImageView.setImageURIWithRequestLevel(imageUrl, ImageRequest.RequestLevel.FULL_FETCH);
                } else {
                    moreImageView.setImageURI(imageUrl);
                }
            }
        }
    }

    /**
     * Gives each tile a main URI and uses the small URL as its low-resolution URI. Tile 0 gets the
     * big URL that depends on screen width, and the other three get the 320 variant. Positions
     * with no image are not skipped here: their null URLs are passed on to UriUtils.parseUri.
     */
    private void bindImageViewHighedAt(MoreImageHolder holder) {
        for (int i = 0; i < 4; i++) {
            FrescoImageView moreImageView = null;
            switch (i) {
                case 0:
                    moreImageView = holder.imageView1;
                    break;
                case 1:
                    moreImageView = holder.imageView2;
                    break;
                case 2:
                    moreImageView = holder.imageView3;
                    break;
                case 3:
                    moreImageView = holder.imageView4;
                    break;
            }
            if (i == 0) {
                moreImageView.setLowImageURI(UriUtils.parseUri(getBigImageUrl(BaseApplication.app, i)), UriUtils.parseUri(getSmallImageUrl(i)));
            } else {
                moreImageView.setLowImageURI(UriUtils.parseUri(getMiddleImageUrl(i)), UriUtils.parseUri(getSmallImageUrl(i)));
            }
        }
    }

    /**
     * Chooses the WebP variant by screen width: above 960 px the plain WebP URL, above 480 px the
     * 640 variant, otherwise the 320 variant. For example, a 720 px wide screen gets the 640 URL.
     * Returns null when position is past the end of the image list.
     */
    private String getBigImageUrl(Context context, int position) {
        if (mMediaBean.getImages().size() > position) {
            String imageUrl = mMediaBean.getImages().get(position).image;
            if (context.getResources().getDisplayMetrics().widthPixels > 960) {
                imageUrl = ImageDisplayer.getWebPPicUrl(imageUrl);
            } else if (context.getResources().getDisplayMetrics().widthPixels > 480) {
                imageUrl = ImageDisplayer.getWebPWh640PicUrl(imageUrl);
            } else {
                imageUrl = ImageDisplayer.getWebPWh320PicUrl(imageUrl);
            }
            return imageUrl;
        } else {
            return null;
        }
    }

    /**
     * Returns the 320 WebP variant for any existing position, and null past the end of the list.
     */
    private String getMiddleImageUrl(int position) {
        if (mMediaBean.getImages().size() > position) {
            String imageUrl = mMediaBean.getImages().get(position).image;
            imageUrl = ImageDisplayer.getWebPWh320PicUrl(imageUrl);
            return imageUrl;
        } else {
            return null;
        }
    }

    /**
     * The 160 WebP variant. It is the only image on the small path and the placeholder on the
     * larger one.
     */
    private String getSmallImageUrl(int position) {
        if (mMediaBean.getImages().size() > position) {
            String imageUrl = mMediaBean.getImages().get(position).image;
            imageUrl = ImageDisplayer.getWebP160PicUrl(imageUrl);
            return imageUrl;
        } else {
            return null;
        }
    }

    @Override
    public MediaBean getData() {
        return mMediaBean;
    }

    /**
     * Sets a random heart drawable, then raises alpha and both scales from 0 to 1 over 200 ms. At
     * the same time a second alpha animator, delayed by 500 ms, fades the heart back to 0 over its
     * default duration. The listener makes the view visible at start and invisible at end, cancel
     * or repeat. Each change goes through post so it runs from the view's message queue, and any
     * exception there is caught and printed.
     */
    private void showLikeAnim() {
        getHolder().likeIconView.setImageResource(DynamicUtils.getRandomHeartImageResource());
        AnimatorSet animatorSet = new AnimatorSet();
        // Built on its own so that its start delay can be set. Its fade-out begins 300 ms after
        // the 200 ms fade-in ends.
        ObjectAnimator alpha3 = ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", new float[]{1f, 0f});
        alpha3.setStartDelay(500);
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", new float[]{0f, 1f}).setDuration(200),
                ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleX", new float[]{0f, 1f}).setDuration(200),
                ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleY", new float[]{0f, 1f}).setDuration(200),
                alpha3
        );
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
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
            public void onAnimationEnd(Animator animation) {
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
            public void onAnimationCancel(Animator animation) {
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
            public void onAnimationRepeat(Animator animation) {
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

    @Override
    protected int getDefaultLayout() {
        return R.layout.more_image_model;
    }

    @Override
    public boolean needPayload() {
        return true;
    }

    public abstract void onClickContent(MediaBean mediaBean);

    /**
     * Return true only when the like took effect, because that return value is what starts the
     * heart animation.
     */
    public abstract boolean onClickLike(MediaBean mediaBean);

    class MoreImageHolder extends YCEpoxyHolder {
        private View imageLayout;
        private FrescoImageView imageView1;
        private FrescoImageView imageView2;
        private FrescoImageView imageView3;
        private FrescoImageView imageView4;
        private TextView moreView;
        private ImageView likeIconView;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            imageLayout = view.findViewById(R.id.image_layout);
            imageView1 = (FrescoImageView) view.findViewById(R.id.image1);
            imageView2 = (FrescoImageView) view.findViewById(R.id.image2);
            imageView3 = (FrescoImageView) view.findViewById(R.id.image3);
            imageView4 = (FrescoImageView) view.findViewById(R.id.image4);
            moreView = (TextView) view.findViewById(R.id.more_text);
            likeIconView = (ImageView) view.findViewById(R.id.like_icon);
        }
    }
}

/*
 * Binds one post's images into a grid of up to nine Fresco image slots and turns taps into
 * callbacks. The caller picks a layout from the image count with getDynamicListLayoutId or
 * getDynamicDetailLayoutId and passes it in with the MediaBean. That layout id then decides the
 * URL size, whether low-quality loading applies and the aspect ratio. ImageHolder looks up all
 * nine slot ids, and each per-slot helper skips slots the layout lacks. The click listeners and
 * the like animation share the MediaBean, so setup changes what every later tap reports, and
 * subclasses decide what liking, opening content and opening an image do.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.net.Uri;
import android.text.TextUtils;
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
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.List;

public abstract class DynamicMultiImageModel extends YCEpoxyModelWithHolder<DynamicMultiImageModel.ImageHolder> implements IYCModel<MediaBean> {

    /**
     * Compared against specific layouts in several helpers. A layout outside the known set gets
     * the default branches: low-quality loading allowed on mobile, 320 URLs and square slots.
     */
    private final int mLayoutId;
    /**
     * Slot ids in grid order. Array position i is the image index shown in that slot and is also
     * the tag set on it.
     */
    public static int[] sImageViewIds = {R.id.simple_grid_child_1, R.id.simple_grid_child_2, R.id.simple_grid_child_3
            , R.id.simple_grid_child_4, R.id.simple_grid_child_5, R.id.simple_grid_child_6
            , R.id.simple_grid_child_7, R.id.simple_grid_child_8, R.id.simple_grid_child_9};

    private MediaBean mMediaBean;

    /**
     * Shared by all nine slots. A single tap reads the Integer tag set in setImageOnClickListener
     * to learn which image was touched. A double tap plays the heart only when onClickLike returns
     * true.
     */
    private ViewUtils.OnDoubleClickListener mShareThumbViewOnDoubleClickListener = new ViewUtils.OnDoubleClickListener() {

        @Override
        public void OnSingleClick(View view) {
            int index = (int) view.getTag();
            onClickImage(mMediaBean, index);
        }

        @Override
        public void OnDoubleClick(View view) {
            if (onClickLike(mMediaBean)) {
                showLikeAnim();
            }
        }
    };

    private OnClickListener mOnClickContentListener = new OnClickListener() {
        @Override
        public void onSafeClick(View view) {
            onClickContent(mMediaBean);
        }
    };

    /**
     * Only counts 1, 2 and 4 have dedicated detail layouts. Any other count uses the list layout,
     * so 3 gives multi_image_model_three and 0 gives multi_image_model_one.
     */
    public static int getDynamicDetailLayoutId(int count) {
        switch (count) {
            case 1:
                return R.layout.multi_image_model_one_detail;
            case 2:
                return R.layout.multi_image_model_two_detail;
            case 4:
                return R.layout.multi_image_model_four_detail;
            default:
                return getDynamicListLayoutId(count);
        }
    }

    public DynamicMultiImageModel(MediaBean mediaBean, int resId) {
        mMediaBean = mediaBean;
        mLayoutId = resId;
    }

    public void setup(MediaBean mediaBean) {
        mMediaBean = mediaBean;
    }

    /**
     * Called once per slot during bind, so it reflects the network state at bind time. The one-
     * and two-image layouts, list or detail, always take the high-quality path.
     */
    private boolean isNeedLoadLowedAt() {
        //移动网连接上，列表中的图片才要显示低质量图
        return NetworkUtils.isMobileConnected(BaseApplication.app) && mLayoutId != R.layout.multi_image_model_one
                && mLayoutId != R.layout.multi_image_model_two
                && mLayoutId != R.layout.multi_image_model_one_detail
                && mLayoutId != R.layout.multi_image_model_two_detail;
    }

    /**
     * A full bind picks the loading path for each slot, wires taps and sets the aspect ratio. It
     * then hides the heart so a recycled view does not keep one left from an earlier animation.
     */
    @Override
    public void bind(ImageHolder holder) {
        super.bind(holder);

        for (int i = 0; i < sImageViewIds.length; i++) {
            if (isNeedLoadLowedAt()) {
                bindImageViewLowedAt(holder, i);
            } else {
                bindImageViewHighedAt(holder, i);
            }
            setImageOnClickListener(holder, i);
            setAspectRatio(holder, i);
        }

        holder.likeIconView.setVisibility(View.GONE);
        setOnItemClickListener(mOnClickContentListener);
    }

    /**
     * A payload bind only refreshes image URLs, and only on the high-quality path. Tap wiring,
     * aspect ratio and the heart keep their state from the last full bind. On the low-quality path
     * nothing runs beyond super.
     */
    @Override
    public void bind(ImageHolder holder, List<Object> payloads) {
        super.bind(holder, payloads);
        if (!isNeedLoadLowedAt()) {
            for (int i = 0; i < sImageViewIds.length; i++) {
                bindImageViewHighedAt(holder, i);
            }
            return;
        }
    }

    /**
     * Loads only the 320 thumbnail, and the device level limits how far Fresco may go to get it.
     * Any level other than 1, 2 or 3 uses an unrestricted load.
     */
    private void bindImageViewLowedAt(ImageHolder holder, int index) {
        FrescoImageView imageView = holder.imageViews[index];
        if (imageView == null) {
            return;
        }
        String thumbUrl = getSmallImageUrl(index);
        if (thumbUrl != null) {
            imageView.setVisibility(View.VISIBLE);
            int deviceLevel = DeviceYearUtils.getDeviceLevel(BaseApplication.app);
            if (deviceLevel == 1) {
                //只从内存缓存取图
                imageView.setImageURIWithRequestLevel(thumbUrl, ImageRequest.RequestLevel.ENCODED_MEMORY_CACHE);
            } else if (deviceLevel == 2) {
                //最多从磁盘缓存取图
                imageView.setImageURIWithRequestLevel(thumbUrl, ImageRequest.RequestLevel.DISK_CACHE);
            } else if (deviceLevel == 3) {
                //允许从服务器取图
                imageView.setImageURIWithRequestLevel(thumbUrl, ImageRequest.RequestLevel.FULL_FETCH);
            } else {
                imageView.setImageURI(thumbUrl);
            }
        } else {
            // Clearing the URI stops a recycled view from showing an earlier post's picture, and
            // INVISIBLE keeps the grid cell's space.
            imageView.setImageURI(Uri.EMPTY);
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the big URL with the thumbnail as its low-resolution placeholder. Both URLs must exist,
     * otherwise the slot is cleared and hidden the same way as on the low path.
     */
    private void bindImageViewHighedAt(ImageHolder holder, int index) {
        FrescoImageView imageView = holder.imageViews[index];
        if (imageView == null) {
            return;
        }
        String picUrl = getBigImageUrl(index);
        String thumbUrl = getSmallImageUrl(index);
        if (picUrl != null && thumbUrl != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setLowImageURI(picUrl, thumbUrl);
        } else {
            imageView.setImageURI(Uri.EMPTY);
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    private void setImageOnClickListener(ImageHolder holder, int index) {
        FrescoImageView imageView = holder.imageViews[index];
        if (imageView == null) {
            return;
        }
        // The shared listener casts this tag to int, so it has to be set before any tap arrives.
        imageView.setTag(index);
        ViewUtils.registerDoubleClickListener(imageView, mShareThumbViewOnDoubleClickListener);
    }

    /**
     * Only the single-image detail layout follows the image's real proportions; every other layout
     * is square. For size 1080,720 the ratio is 1080 / 720 = 1.5. A missing or non-positive side
     * falls back to 1.0.
     */
    private void setAspectRatio(ImageHolder holder, int index) {
        FrescoImageView imageView = holder.imageViews[index];
        if (imageView == null) {
            return;
        }
        if (mLayoutId == R.layout.multi_image_model_one_detail) {
            int[] size = getImageSize(index);
            if (size == null || size[0] <= 0 || size[1] <= 0) {
                imageView.setAspectRatio(1.0f);
            } else {
                imageView.setAspectRatio(size[0] * 1.0f / size[1]);
            }
        } else {
            imageView.setAspectRatio(1.0f);
        }
    }

    /**
     * Single-image layouts request the 640 WebP variant, and every other layout, two-image
     * included, requests the 320 variant. An index at or past the image count returns null, which
     * hides the slot.
     */
    private String getBigImageUrl(int index) {
        String picUrl = null;
        if (mLayoutId == R.layout.multi_image_model_one || mLayoutId == R.layout.multi_image_model_one_detail) {
            if (mMediaBean.getImageCount() > index) {
                picUrl = ImageDisplayer.getWebPWh640PicUrl(mMediaBean.getImages().get(index).image);
            }
        } else if (mLayoutId == R.layout.multi_image_model_two || mLayoutId == R.layout.multi_image_model_two_detail) {
            if (mMediaBean.getImageCount() > index) {
                picUrl = ImageDisplayer.getWebPWh320PicUrl(mMediaBean.getImages().get(index).image);
            }
        } else {
            if (mMediaBean.getImageCount() > index) {
                picUrl = ImageDisplayer.getWebPWh320PicUrl(mMediaBean.getImages().get(index).image);
            }
        }
        return picUrl;
    }

    /**
     * Always the 320 variant, whatever the layout. Returns null past the end of the image list.
     */
    private String getSmallImageUrl(int index) {
        String picUrl = null;
        if (mMediaBean.getImages().size() > index) {
            picUrl = ImageDisplayer.getWebPWh320PicUrl(mMediaBean.getImages().get(index).image);
        }
        return picUrl;
    }

    /**
     * Reads the size string as "width,height" after dropping spaces, so " 1080 , 720 " gives
     * {1080, 720}. A string like "1080x720" splits into one part and leaves {0, 0}, and so does an
     * index past the end of the list.
     */
    public int[] getImageSize(int index) {
        int[] size = {0, 0};
        if (mMediaBean.getImages().size() > index) {
            String imgSize = mMediaBean.getImages().get(index).size;
            if (!TextUtils.isEmpty(imgSize)) {
                String sizes[] = imgSize.replaceAll(" ", "").split(",");
                if (sizes.length == 2 && ValidationUtils.isNumber(sizes[0]) && ValidationUtils.isNumber(sizes[1])) {
                    size[0] = Integer.valueOf(sizes[0]);
                    size[1] = Integer.valueOf(sizes[1]);
                }
            }
        }
        return size;
    }

    @Override
    protected ImageHolder createNewHolder() {
        return new ImageHolder();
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
     * Sets a random heart drawable, then fades and scales it in over 200 ms. A second alpha
     * animator, delayed 500 ms, fades it back out. The listener callbacks post the visibility
     * changes to the icon's message queue.
     */
    private void showLikeAnim() {
        getHolder().likeIconView.setImageResource(DynamicUtils.getRandomHeartImageResource());

        AnimatorSet set = new AnimatorSet();
        // The 500 ms delay starts this fade-out after the 200 ms fade-in has ended, so the two
        // alpha animators on the same view do not run at once.
        ObjectAnimator animator = ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", 1.0f, 0.0f);
        animator.setStartDelay(500);
        set.playTogether(ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", 0.0f, 1.0f).setDuration(200),
                ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleX", 0.0f, 1.0f).setDuration(200),
                ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleY", 0.0f, 1.0f).setDuration(200),
                animator);
        set.addListener(new Animator.AnimatorListener() {//设置监听器
            @Override
            public void onAnimationStart(Animator animation) {//动画开始的时候回调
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
            public void onAnimationEnd(Animator animation) {//动画结束的时候回调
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
            public void onAnimationCancel(Animator animation) {//动画取消的时候回调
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
                });//动画重复播放的时候回调
            }
        });
        set.start();//开始动画
    }

    /**
     * Looks up all nine slot ids in the inflated view. A layout without a given id leaves that
     * slot null, and every per-slot helper checks for that.
     */
    class ImageHolder extends YCEpoxyHolder {
        private FrescoImageView[] imageViews = new FrescoImageView[sImageViewIds.length];
        private ImageView likeIconView;

        @Override
        protected void bindView(View view) {
            super.bindView(view);

            for (int i = 0; i < sImageViewIds.length; i++) {
                if (sImageViewIds[i] > 0) {
                    imageViews[i] = (FrescoImageView) view.findViewById(sImageViewIds[i]);
                }
            }
            likeIconView = (ImageView) view.findViewById(R.id.like_icon);
        }
    }

    /**
     * Groups counts into layouts: 5 and 6 share the six-slot layout, and 7 to 9 share the
     * nine-slot one. A count of 0, a negative count or one above 9 falls back to the single-image
     * layout.
     */
    public static int getDynamicListLayoutId(int count) {
        switch (count) {
            case 1:
                return R.layout.multi_image_model_one;
            case 2:
                return R.layout.multi_image_model_two;
            case 3:
                return R.layout.multi_image_model_three;
            case 4:
                return R.layout.multi_image_model_four;
            case 5:
            case 6:
                return R.layout.multi_image_model_six;
            case 7:
            case 8:
            case 9:
                return R.layout.multi_image_model_nine;
        }
        return R.layout.multi_image_model_one;
    }

    /**
     * Returns true, unlike DynamicRecommendStarModel, so this model opts into the payload bind
     * handled by bind(holder, payloads).
     */
    @Override
    public boolean needPayload() {
        return true;
    }

    /**
     * Returns whether the like was accepted. Only true plays the heart animation.
     */
    public abstract boolean onClickLike(MediaBean mediaBean);

    public abstract void onClickContent(MediaBean mediaBean);

    /**
     * position is the slot index, which is the same as the image's index in the MediaBean's image
     * list.
     */
    public abstract void onClickImage(MediaBean mMediaBean, int position);
}

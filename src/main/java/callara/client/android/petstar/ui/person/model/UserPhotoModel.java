/*
 * An Epoxy grid cell that shows one image from a PosterBean, chosen by mIndex. The cell is forced
 * square, and a play icon appears for video posts. The image URL switches between a 160 and a 320
 * WebP variant depending on whether the device is on a mobile connection. A tap passes the post
 * and mPhotoPosition to the registered listener.
 */
package callara.client.android.petstar.ui.person.model;

import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.java.UriUtils;

public class UserPhotoModel extends YCEpoxyModelWithHolder<UserPhotoModel.PhotoHolder> implements IYCModel<PosterBean> {

    class PhotoHolder extends YCEpoxyHolder {

        private FrescoImageView imageView;
        private View playView;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            imageView = (FrescoImageView) view.findViewById(R.id.image);
            playView = view.findViewById(R.id.play1);
        }

    }

    public static interface OnPhotoClickListener {
        public void onPhotoClick(PosterBean posterBean, int index);
    }

    private PosterBean mPosterBean;
    private OnPhotoClickListener mListener;

    /**
     * mIndex picks the image within the post, and getImageIndex returns it. mPhotoPosition is only
     * passed to the click listener.
     */
    private int mIndex;
    private int mPhotoPosition;

    public UserPhotoModel(PosterBean posterBean, int index, int photoPosition) {
        mPosterBean = posterBean;
        mPhotoPosition = photoPosition;
        mIndex = index;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        mListener = listener;
    }

    public int getImageIndex() {
        return mIndex;
    }

    @Override
    protected PhotoHolder createNewHolder() {
        return new PhotoHolder();
    }

    @Override
    public void bind(PhotoHolder holder) {
        super.bind(holder);
        setContentSize();
        holder.imageView.setImageURI(UriUtils.parseUri(getImageUrl()));

        holder.imageView.setOnClickListener(new OnNotFastCommonClickListener() {

            @Override
            public void onClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onPhotoClick(mPosterBean, mPhotoPosition);
                }
            }

        });

        // Only post types 4 and 5 are checked for video. Type 4 uses its moment data and type 5
        // its share data, and every other type shows no play icon.
        holder.playView.setVisibility(isVideoPost() ? View.VISIBLE : View.GONE);
    }

    private boolean isVideoPost() {
        if (mPosterBean.type == 4) {
            return mPosterBean.getMomentPostBean().isVideo();
        } else if (mPosterBean .type == 5) {
            return mPosterBean.getShareBean().isVideo();
        }
        return false;
    }

    private String getImageUrl() {
        // An index past the post's image list gives a null URL.
        if (mPosterBean.getImages().size() > mIndex) {
            String image = mPosterBean.getImages().get(mIndex).image;
            // On a mobile connection the smaller 160 variant is requested, and otherwise the 320
            // variant.
            if (NetworkUtils.isMobileConnected(BaseApplication.app)) {
                return ImageDisplayer.getWebPWh160PicUrl(image);
            } else {
                return ImageDisplayer.getWebPWh320PicUrl(image);
            }
        }
        return null;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.user_photo_model;
    }

    @Override
    public PosterBean getData() {
        return mPosterBean;
    }

    /**
     * Sets an aspect ratio of 1 on the image, which makes each cell square. The holder is read
     * through getHolder rather than taken from bind's argument.
     */
    private void setContentSize() {

        PhotoHolder holder = getHolder();
        holder.imageView.setAspectRatio(1f);
    }

}

/*
 * Shows one pet photo thumbnail in a grid. bind loads a square, size-reduced WebP URL built from
 * the photo's record image. It shows a play marker for video posts and forwards taps to an
 * optional listener along with the photo and its position. getData returns the bean, and
 * getImageIndex returns the index given at construction.
 */
package callara.client.android.petstar.ui.pet.model;

import android.view.View;

import callara.client.android.library.http.bean.PetPhotoBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class PetPhotoModel extends YCEpoxyModelWithHolder<PetPhotoModel.PhotoHolder> implements IYCModel<PetPhotoBean> {

    public interface OnPhotoClickListener {

        void onPhotoClick(PetPhotoBean photoBean, int photoPosition);
    }

    private PetPhotoBean mPhotoBean;
    /**
     * Two separate constructor values: mPhotoPosition is passed to the click listener, and mIndex
     * is only returned by getImageIndex.
     */
    private int mPhotoPosition;
    private int mIndex;

    /**
     * Optional. While it is null, taps do nothing. It is read when the click happens, so setting
     * it after bind still takes effect.
     */
    private OnPhotoClickListener mListener;

    public PetPhotoModel(PetPhotoBean photoBean, int imageIndex, int photoPosition) {
        mPhotoBean = photoBean;
        mPhotoPosition = photoPosition;
        mIndex = imageIndex;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener l) {
        mListener = l;
    }

    @Override
    protected PhotoHolder createNewHolder() {
        return new PhotoHolder();
    }

    public int getImageIndex() {
        return mIndex;
    }

    public void bind(PhotoHolder holder) {
        super.bind(holder);
        setContentSize();
        // getImageUrl yields null when the bean has no record; otherwise it converts the record's
        // URL with ImageDisplayer.
        holder.imageView.setImageURI(UriUtils.parseUri(getImageUrl()));

        holder.imageView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onPhotoClick(mPhotoBean, mPhotoPosition);
                }
            }
        });

        // Visibility is set in both directions on every bind, so a reused view drops the play
        // marker left by an earlier video item.
        holder.playView.setVisibility(isVideoPost() ? View.VISIBLE : View.GONE);
    }

    private boolean isVideoPost() {
        // Type 3 marks a video post.
        return mPhotoBean.type == 3;
    }

    private String getImageUrl() {
        String imageUrl = null;
        if (mPhotoBean.record != null) {
            imageUrl = ImageDisplayer.getWebPWh160PicUrl(mPhotoBean.record.getImageUrl());
        }

        return imageUrl;
    }

    private void setContentSize() {
        PhotoHolder photoHolder = getHolder();
        // An aspect ratio of 1.0 makes the thumbnail square, whatever the source image's shape.
        photoHolder.imageView.setAspectRatio(1.0f);
    }

    protected int getDefaultLayout() {
        return R.layout.user_photo_model;
    }

    public boolean needPayload() {
        return false;
    }

    class PhotoHolder extends YCEpoxyHolder {
        private FrescoImageView imageView;
        private View playView;

        protected void bindView(View itemView) {
            super.bindView(itemView);
            imageView = (FrescoImageView) itemView.findViewById(R.id.image);
            playView = itemView.findViewById(R.id.play1);
        }
    }


    @Override
    public PetPhotoBean getData() {
        return mPhotoBean;
    }
}

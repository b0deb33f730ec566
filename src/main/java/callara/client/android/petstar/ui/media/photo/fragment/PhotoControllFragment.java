/*
 * Bottom control bar for a photo screen with three buttons (photos, take picture, sounds) that
 * forwards the user's actions to one host listener. Clicks on the three buttons go through a
 * shared click listener that dispatches on the view id. Pressing and releasing the take-picture
 * button also reports start and stop of voice playback. Visibility requests made before the views
 * exist are kept in two boolean fields and applied once the view is created. On destroy, the
 * listener and all view callbacks are dropped.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.widget.TouchImageView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.java.UriUtils;

public class PhotoControllFragment extends PetstarFragment {

    /**
     * Host callbacks; every call is skipped while no listener is set, so the host must register
     * through setPhotoControllFragmnetListener to receive anything.
     */
    public interface PhotoControllFragmentListener {
        void onClickPhotos();

        void onClickTakePicture();

        /**
         * Called in pairs: onPlayVoice when the take-picture button is touched, onStopPlayVoice
         * when the touch is lifted.
         */
        void onPlayVoice();

        void onStopPlayVoice();

        void onClickSounds();
    }

    private ImageView mPhotosImageView;
    private TouchImageView mTakePictureImageView;
    private ImageView mSoundsImageView;

    /**
     * Pending visibility for the photos and sounds buttons, written only while the views are null
     * and read once in onSafeViewCreated; both default to false, so the buttons start invisible
     * unless shown earlier.
     */
    private boolean isShowPhotos;
    private boolean isShowSounds;

    public static PhotoControllFragment newInstance() {
        PhotoControllFragment fragment = new PhotoControllFragment();
        return fragment;
    }

    /**
     * May be null at any time, before registration and after onSafeDestroy, which is why each
     * dispatch checks it first.
     */
    private PhotoControllFragmentListener mPhotoControllFragmnetListener;

    public PhotoControllFragment() {
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_controller, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mPhotosImageView = (ImageView) view.findViewById(R.id.photos);
        mTakePictureImageView = (TouchImageView) view.findViewById(R.id.take_pic);
        mSoundsImageView = (ImageView) view.findViewById(R.id.sounds);

        // The take-picture button gets both the click listener and the custom touch listener, so
        // one press can yield onPlayVoice, onStopPlayVoice and onClickTakePicture.
        mPhotosImageView.setOnClickListener(mOnClickListener);
        mTakePictureImageView.setOnClickListener(mOnClickListener);
        mSoundsImageView.setOnClickListener(mOnClickListener);
        mTakePictureImageView.setOnCustomTouchListener(mCustomTouchListener);

        // Must run after the findViewById calls above, since setTakePictureButtonImage
        // dereferences mTakePictureImageView directly.
        setTakePictureButtonImage(UriUtils.newWithResourceId(R.drawable.icon_take_picture));
        // Views now exist, so these calls take the visibility branch and apply the values buffered
        // before creation.
        showPicturesButton(isShowPhotos);
        showFunnyVoicesButton(isShowSounds);
        mSoundsImageView.setImageURI(Uri.EMPTY);
    }

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            // One listener serves all three buttons, so the branch is chosen by view id; an id
            // outside the three does nothing.
            if (v.getId() == R.id.photos) {
                if (mPhotoControllFragmnetListener != null) {
                    mPhotoControllFragmnetListener.onClickPhotos();
                }
            } else if (v.getId() == R.id.take_pic) {
                if (mPhotoControllFragmnetListener != null) {
                    mPhotoControllFragmnetListener.onClickTakePicture();
                }
            } else if (v.getId() == R.id.sounds) {
                if (mPhotoControllFragmnetListener != null) {
                    mPhotoControllFragmnetListener.onClickSounds();
                }
            }
        }

    };

    private TouchImageView.CustomTouchListener mCustomTouchListener = new TouchImageView.CustomTouchListener() {

        // Press start of the take-picture button maps to starting voice playback.
        @Override
        public void onTouch() {
            if (mPhotoControllFragmnetListener != null) {
                mPhotoControllFragmnetListener.onPlayVoice();
            }
        }

        @Override
        public void onTouchUp() {
            if (mPhotoControllFragmnetListener != null) {
                mPhotoControllFragmnetListener.onStopPlayVoice();
            }
        }
    };

    @Override
    public void onSafeDestroy() {
        // Clearing the host reference and the view callbacks stops any late event from reaching a
        // host that may itself be going away.
        super.onSafeDestroy();
        mPhotoControllFragmnetListener = null;
        mPhotosImageView.setOnClickListener(null);
        mTakePictureImageView.setOnClickListener(null);
        mSoundsImageView.setOnClickListener(null);
        mTakePictureImageView.setOnCustomTouchListener(null);
    }

    public void setPhotoControllFragmnetListener(PhotoControllFragmentListener photoControllFragmnetListener) {
        this.mPhotoControllFragmnetListener = photoControllFragmnetListener;
    }

    /**
     * Before the view exists the value is only stored; afterwards it sets visibility at once.
     * INVISIBLE keeps the button's space, so the bar's layout does not shift when it is hidden.
     */
    public void showPicturesButton(boolean isShow) {
        if (mPhotosImageView != null) {
            if (isShow) {
                mPhotosImageView.setVisibility(View.VISIBLE);
            } else {
                mPhotosImageView.setVisibility(View.INVISIBLE);
            }
        } else {
            isShowPhotos = isShow;
        }
    }

    /**
     * Same buffering rule as showPicturesButton, applied to the sounds button.
     */
    public void showFunnyVoicesButton(boolean isShow) {
        if (mSoundsImageView != null) {
            if (isShow) {
                mSoundsImageView.setVisibility(View.VISIBLE);
            } else {
                mSoundsImageView.setVisibility(View.INVISIBLE);
            }
        } else {
            isShowSounds = isShow;
        }
    }

    /**
     * Has no null check, so it can be called only between onSafeViewCreated and destruction.
     */
    public void setTakePictureButtonImage(Uri resId) {
        mTakePictureImageView.setImageURI(resId);
    }

}

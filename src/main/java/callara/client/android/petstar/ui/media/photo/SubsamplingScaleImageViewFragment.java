/*
 * Shows one picture, loaded from a Uri, in an image view wrapped by a PhotoViewAttacher.
 * newInstance stores the Uri and a tap-to-close flag in the arguments. View setup reads the flag
 * and, when it is set, makes every tap route finish the host activity and sends long presses to
 * the registered listener. Once the activity exists, the Uri is read back and handed as a path
 * string to PictureController, whose callbacks toggle the progress view and show either the bitmap
 * or an error toast. On destroy, the bitmap is detached from the view before it is recycled.
 */
package callara.client.android.petstar.ui.media.photo;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.photoview.PhotoViewAttacher;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

public class SubsamplingScaleImageViewFragment extends PetstarFragment {
    private ImageView mSubsamplingScaleImageView;
    /**
     * Bitmap delivered by the download, kept so onSafeDestroy can recycle it.
     */
    private Bitmap mBitmap;
    /**
     * Read from the "data" argument in onSafeActivityCreated, so it stays null until then; the
     * long-press callback passes on whatever value it holds at press time.
     */
    private Uri mUri;

    /**
     * Optional; while null, long presses report nothing.
     */
    private OnUserPhotoClickListener mListener;
    private PhotoViewAttacher mAttacher;
    private View mProgressbar;
    /**
     * Copied from the arguments in onSafeViewCreated; when false, no click, tap or long-press
     * handlers are installed.
     */
    private boolean isClickImageBack;

    public interface OnUserPhotoClickListener {
        void onUserPhotoLongClick(Uri uri);
    }

    /**
     * The keys written here, "data" and "isClickImageBack", must match the keys read back in
     * onSafeViewCreated and onSafeActivityCreated. A null uri is accepted and later becomes an
     * empty path.
     */
    public static SubsamplingScaleImageViewFragment newInstance(Uri uri, boolean isClickImageBack) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", uri);
        bundle.putBoolean("isClickImageBack", isClickImageBack);
        SubsamplingScaleImageViewFragment fragment = new SubsamplingScaleImageViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnUserPhotoClickListener(OnUserPhotoClickListener listener) {
        mListener = listener;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_detail, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mProgressbar = view.findViewById(R.id.progressbar);
        mSubsamplingScaleImageView = (ImageView) view.findViewById(R.id.subsamplingScaleImageView);
        // Created before any listener is set, because three of the listeners below are registered
        // on the attacher rather than on the view.
        mAttacher = new PhotoViewAttacher(mSubsamplingScaleImageView);
        isClickImageBack = getArguments().getBoolean("isClickImageBack");
        if (isClickImageBack) {
            // Plain click, view tap, photo tap and a tap outside the photo all finish the
            // activity, so the screen closes wherever the user touches. The getActivity null
            // checks cover callbacks that arrive while the fragment is detached.
            mSubsamplingScaleImageView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
            mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });

            mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

                @Override
                public void onOutsidePhotoTap() {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });

            // Returning false leaves the long press unconsumed.
            mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mListener != null) {
                        mListener.onUserPhotoLongClick(mUri);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onSafeActivityCreated(Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        // Same key that newInstance wrote; a null Uri keeps the empty path instead of calling
        // toString on null.
        mUri = getArguments().getParcelable("data");
        String path = "";
        if (mUri != null) {
            path = mUri.toString();
        }
        // The callbacks write to views found in onSafeViewCreated, so they depend on that method
        // having run first.
        PictureController.getInstance().downloadPicToBitmap(getLoginAccount(), path, new Listener<Bitmap>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                mProgressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(Controller controller, Bitmap bitmap) {
                super.onNext(controller, bitmap);
                // A null or already recycled bitmap is handled like onError: the spinner is hidden
                // and the same toast is shown.
                if (bitmap != null && !bitmap.isRecycled()) {
                    mBitmap = bitmap;
                    mSubsamplingScaleImageView.setImageBitmap(mBitmap);
                    // Called after setImageBitmap so the attacher works from the newly set
                    // drawable.
                    mAttacher.update();
                    mProgressbar.setVisibility(View.GONE);
                } else {
                    mProgressbar.setVisibility(View.GONE);
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_411));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                mProgressbar.setVisibility(View.GONE);
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_411));
            }
        });
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        if (mSubsamplingScaleImageView != null) {
            // The view drops the bitmap before it is recycled below, because Android throws when a
            // view draws a recycled bitmap.
            mSubsamplingScaleImageView.setImageBitmap(null);
        }
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        // Only a request; the runtime may ignore it.
        System.gc();
    }
}

/*
 * A picture picker screen. It shows device images from ResourceController in a three-column grid,
 * lets the user choose one image (single mode) or several up to a limit (multi mode), and frames
 * the current choice in a CropperView inside a sliding panel above the grid. The selection lives
 * in mChoiceImageMedias, a list of ChoiceMedia matched by file path, and mCurrentPosition names
 * the grid cell now shown in the cropper. Moving to another image stores the cropper's matrix and
 * zoom settings in the image being left, saves its crop to a file, and then decodes the next image
 * and restores that image's stored settings. getCroppedImageUris later re-crops every chosen image
 * off the UI thread from those stored settings and returns the list through
 * GetCroppedImagesListener.
 */
package callara.client.android.petstar.ui.media.picker;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Media;
import callara.client.android.library.http.bean.GetImageBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.mugen.BaseAttacher;
import callara.client.android.uilibrary.mugen.Mugen;
import callara.client.android.uilibrary.mugen.MugenCallbacks;
import callara.client.android.uilibrary.publicview.PhotoGallerySlideView;
import callara.client.android.uilibrary.slidinguppanel.SlidingUpPanelLayout;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.cropper.CropperView;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncExecutor;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GalleryFragment extends PetstarFragment {
    /**
     * Items asked for per request. The recent list is always fetched as page 1, so it holds at
     * most 60 images.
     */
    private static final int mPageSize = 60;
    /**
     * Album types passed to loadData and to setGallerySwitchUI. onGalleryClick maps tag 0 to
     * TYPE_ALL and any other tag to TYPE_RECENT.
     */
    private static final int TYPE_ALL = 0;
    private static final int TYPE_RECENT = 1;

    private SlidingUpPanelLayout mPanelLayout;
    private View mPanelContentView;
    private CropperView mCropperView;
    private RecyclerView mRecyclerView;
    /**
     * Limit on chosen images in multi mode, read from the "maxChoiceCount" argument. It is 0 when
     * the key is absent. The size check runs only when the selection is not empty, so a first pick
     * is always accepted.
     */
    private int mMaxChoiceCount;
    private BaseAttacher mLoadMoreAttacher;

    /**
     * Last page request. It is cancelled before each new request so that only one is in flight for
     * mGetImagesListener.
     */
    private Controller mLastController;
    /**
     * Last full-image decode for the cropper. It is cancelled before each new decode so that an
     * earlier image can't arrive after a newer choice.
     */
    private Controller mLastGetBitmapController;
    private GallerySlidingListener mListener;

    /**
     * Reported to Mugen through isLoading() so that no load-more starts while a page is pending.
     * onStart sets it; onNext and onError clear it.
     */
    private boolean isLoadingData;

    private ImageGridAdapter mImageAdapter;
    /**
     * Chosen images in the order they were chosen. The index plus one is the number on each grid
     * badge, and getLast() picks the image to show after a removal. ChoiceMedia equality goes by
     * path, so contains() drops a second entry for the same file.
     */
    private LinkedList<ChoiceMedia> mChoiceImageMedias;

    /**
     * Next page to request for TYPE_ALL. A value of 1 or less when a response arrives marks it as
     * the first page: the grid is cleared and the selection is set up. The value rises after every
     * successful response.
     */
    private int mPageNextNo = 1;
    /**
     * Total image count from the first page. It is compared with the adapter's item count to
     * decide whether load-more stays on.
     */
    private int mAllCount;
    private int mType;

    /**
     * Width-to-height ratio bounds used by getCropScale. Images with a ratio between MIN_SLOP and
     * MAX_SLOP get no forced minimum zoom.
     */
    public static final float MAX_SLOP = 1.9104477f;
    public static final float MIN_SLOP = 0.8f;

    private boolean isSingleMode;
    private boolean isEditMode;
    /**
     * True while a picture save or decode is running. Grid taps and badge taps are ignored while
     * it is set.
     */
    private boolean isLoadingImageWorking;

    /**
     * Chooses what the next snap button press does. false gives fitToCenter and true gives
     * cropToCenter, and each press flips it. It is stored per ChoiceMedia and restored when that
     * image returns.
     */
    private boolean isSnappedToCenter = false;

    private PhotoGallerySlideView mPhotoGallerySlideView;

    /**
     * Grid position of the image in the cropper, or -1 for none. getChoicedMedia finds the shown
     * ChoiceMedia by matching this value.
     */
    private int mCurrentPosition = -1;

    /**
     * Defaults are recent album, single mode and no edit mode. onSafePostCreate replaces the mode
     * flags from the arguments when they are present.
     */
    public GalleryFragment() {
        super();
        mType = TYPE_RECENT;
        isSingleMode = true;
        isEditMode = false;
        mChoiceImageMedias = new LinkedList<>();
    }

    /**
     * Single mode: the first image of the first page becomes the only choice and is loaded into
     * the cropper.
     */
    public static GalleryFragment newInstanceSingleMode(LinkedList<ChoiceMedia> items) {
        GalleryFragment galleryFragment = new GalleryFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("datas", items);
        arguments.putBoolean("isSingleMode", true);
        arguments.putBoolean("isEditMode", false);
        galleryFragment.setArguments(arguments);
        return galleryFragment;
    }

    public static GalleryFragment newInstanceSingleMode() {
        GalleryFragment galleryFragment = new GalleryFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("isSingleMode", true);
        arguments.putBoolean("isEditMode", false);
        galleryFragment.setArguments(arguments);
        return galleryFragment;
    }

    /**
     * Multi mode: on the first page, items becomes the starting selection if nothing is chosen
     * yet, and its last entry is shown in the cropper.
     */
    public static GalleryFragment newInstanceMultiMode(int maxChoiceCount, LinkedList<ChoiceMedia> items) {
        GalleryFragment galleryFragment = new GalleryFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("datas", items);
        arguments.putBoolean("isSingleMode", false);
        arguments.putBoolean("isEditMode", false);
        arguments.putInt("maxChoiceCount", maxChoiceCount);
        galleryFragment.setArguments(arguments);
        return galleryFragment;
    }

    public static GalleryFragment newInstanceMultiMode(int maxChoiceCount) {
        GalleryFragment galleryFragment = new GalleryFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("isSingleMode", false);
        arguments.putBoolean("isEditMode", false);
        arguments.putInt("maxChoiceCount", maxChoiceCount);
        galleryFragment.setArguments(arguments);
        return galleryFragment;
    }

    /**
     * Edit mode adds one rule to multi mode: a badge tap can't remove the last remaining chosen
     * image.
     */
    public static GalleryFragment newInstanceMultiEditMode(int maxChoiceCount, LinkedList<ChoiceMedia> items) {
        GalleryFragment galleryFragment = new GalleryFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("datas", items);
        arguments.putBoolean("isSingleMode", false);
        arguments.putBoolean("isEditMode", true);
        arguments.putInt("maxChoiceCount", maxChoiceCount);
        galleryFragment.setArguments(arguments);
        return galleryFragment;
    }

    public static GalleryFragment newInstanceMultiEditMode(int maxChoiceCount) {
        GalleryFragment galleryFragment = new GalleryFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("isSingleMode", false);
        arguments.putBoolean("isEditMode", true);
        arguments.putInt("maxChoiceCount", maxChoiceCount);
        galleryFragment.setArguments(arguments);
        return galleryFragment;
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_picker_gallery, container, false);
    }


    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // initView must run first, since initLoadMore hands mRecyclerView to Mugen.
        initView(view);
        initLoadMore();
    }

    private void initView(View view) {
        mPhotoGallerySlideView = (PhotoGallerySlideView) view.findViewById(R.id.photo_gallery_choice_view);
        // Every callback casts the host activity to MediaPickerActivity, so this fragment has to
        // be hosted by that activity.
        mPhotoGallerySlideView.setOnPhotoGallerySlideListener(new PhotoGallerySlideView.OnPhotoGallerySlideListener() {
            @Override
            public void onShow() {
                ((MediaPickerActivity) getActivity()).switchPhotoGallerySwitcherPoint(true);
            }

            @Override
            public void onDismiss() {
                ((MediaPickerActivity) getActivity()).switchPhotoGallerySwitcherPoint(false);
            }

            @Override
            public void onGalleryClick(int tag) {
                mPhotoGallerySlideView.dismiss();
                // Tag 0 selects the full album and any other tag selects recent. The page counter
                // is reset to 1 so that onNext treats the reply as a first page and clears the
                // grid.
                if (tag == 0) {
                    ((MediaPickerActivity) getActivity()).setGallerySwitcherText(PetStringUtil.getString(R.string.picker_gallery_titlebar_all_title));
                    mPageNextNo = 1;
                    loadData(TYPE_ALL);
                } else {
                    ((MediaPickerActivity) getActivity()).setGallerySwitcherText(PetStringUtil.getString(R.string.picker_gallery_titlebar_new_title));
                    mPageNextNo = 1;
                    loadData(TYPE_RECENT);
                }
            }
        });
        mCropperView = (CropperView) view.findViewById(R.id.cropper_view);
        CropperView.setDebug(false);
        // Users can zoom up to five times, and crops are not padded out to a square.
        mCropperView.setMaxZoom(5.0f);
        mCropperView.setMakeSquare(false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.grid);
        // Three vertical columns. The cells are square because each item sets an aspect ratio of
        // 1.
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(YCDecoration.withSpaceAndColor(2, R.color.e7e7e7));
        // Without an item animator, the notifyDataSetChanged call made on every selection change
        // redraws the cells without change animations.
        mRecyclerView.setItemAnimator(null);
        // The adapter starts empty; pages are appended by addDatas in onNext.
        mImageAdapter = new ImageGridAdapter(null);
        mRecyclerView.setAdapter(mImageAdapter);

        mPanelLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        mPanelContentView = view.findViewById(R.id.content);
        // The panel takes the screen height minus the title bar, and its content is CROP_WIDE
        // taller than that. The slide listener forwards slideOffset times CROP_WIDE. For example,
        // an offset of 0.5 reports half of CROP_WIDE to mListener.
        int contentHeight = ScreenUtils.getScreenHeight(getContext()) - TitleBar.getTitleBarHeight(getContext());
        mPanelLayout.setPanelHeight(contentHeight);
        mPanelContentView.getLayoutParams().height = contentHeight + MediaPickerActivity.CROP_WIDE;
        mPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (mListener != null) {
                    mListener.onGallerySliding(slideOffset * MediaPickerActivity.CROP_WIDE);
                }
            }

            @Override
            public void onPanelCollapsed(View panel) {

            }

            @Override
            public void onPanelExpanded(View panel) {

            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }
        });

        view.findViewById(R.id.snap_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snapImage();
            }
        });
    }

    /**
     * Shows the album switcher if it is hidden and hides it otherwise. It does nothing before
     * initView has run.
     */
    public void switchPhotoGallerySwitcher() {
        if (mPhotoGallerySlideView == null) {
            return;
        }
        if (!mPhotoGallerySlideView.isShowing()) {
            mPhotoGallerySlideView.show();
        } else {
            mPhotoGallerySlideView.dismiss();
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        if (getArguments() != null) {
            // isEditMode falls back to true when the key is missing, but every factory method
            // writes both flags.
            isSingleMode = getArguments().getBoolean("isSingleMode", true);
            isEditMode = getArguments().getBoolean("isEditMode", true);
            mMaxChoiceCount = getArguments().getInt("maxChoiceCount");
        }
    }

    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        // This runs after the first resume of each creation. The recent list is always requested
        // as page 1, so the page counter starts over with it.
        mPageNextNo = 1;
        loadData(TYPE_RECENT);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // Frees the grid adapter and the cropper's bitmap when the fragment is destroyed.
        releaseCommonAdapter(mImageAdapter);
        releaseCropperBitmap();
        System.gc();
    }

    public boolean hasChoiceImage() {
        return !mChoiceImageMedias.isEmpty();
    }

    /**
     * Posts start(), then stores the cropper's current settings in the shown ChoiceMedia, and then
     * crops all chosen images on AsyncExecutor. Each image is decoded with rotation, cropped with
     * its stored matrix when it has one, and saved to a temp file whose Uri goes into croppedUri.
     * done() receives a copy of the list. If no image is shown, fail() is posted, but the
     * background pass still runs. If the selection is empty, the background pass posts nothing.
     */
    public void getCroppedImageUris(final GetCroppedImagesListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.start();
                }
            }
        });
        // The stored settings must match what is on screen, because the shown image may have been
        // changed since it was last switched away from.
        ChoiceMedia choiceMedia = getChoicedMedia(mCurrentPosition);
        if (choiceMedia != null) {
            LogUtils.d("demo", "保存" + choiceMedia.position + "的缩放参数--->");
            // android.graphics.Matrix exposes its 3x3 values as nine floats.
            float[] values = new float[9];
            mCropperView.getImageMatrix().getValues(values);
            choiceMedia.matrix = values;
            choiceMedia.minZoom = mCropperView.getMinZoom();
            choiceMedia.doPreScaling = mCropperView.isPreScaling();
            choiceMedia.preScale = mCropperView.getPreScale();
            choiceMedia.addPaddingToMakeSquare = mCropperView.isMakeSquare();
            choiceMedia.paintColor = mCropperView.getPaddingColor();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.fail();
                    }
                }
            });
        }
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!mChoiceImageMedias.isEmpty()) {
                        for (ChoiceMedia choiceMedia : mChoiceImageMedias) {
                            Bitmap originBitmap = null;
                            Bitmap cropBitmap = null;
                            Bitmap targetBitmap = null;
                            try {
                                // originBitmap keeps the decoded image so that both it and the
                                // crop can be recycled in finally. With no matrix they are the
                                // same object, and the isRecycled check skips the second recycle.
                                cropBitmap = PictureController.getInstance().rotationPicReturnBitmapSync(getLoginAccount(), new File(choiceMedia.media.path));
                                originBitmap = cropBitmap;
                                // An image that was never framed in the cropper has no matrix and
                                // is saved as the whole rotated picture.
                                if (choiceMedia.matrix != null && choiceMedia.matrix.length >= 9) {
                                    Matrix matrix = new Matrix();
                                    matrix.setValues(choiceMedia.matrix);
                                    // The stored matrix was read from mCropperView, so its current
                                    // width and height are passed as the output frame.
                                    targetBitmap = CropperView.makeCroppedBitmap(originBitmap, matrix,
                                            choiceMedia.minZoom, choiceMedia.doPreScaling, choiceMedia.preScale,
                                            choiceMedia.addPaddingToMakeSquare, choiceMedia.paintColor,
                                            mCropperView.getWidth(), mCropperView.getHeight());
                                    cropBitmap = targetBitmap;
                                }
                                choiceMedia.croppedUri = Uri.fromFile(PictureController.getInstance().
                                        savePicToTmpDirSync(getLoginAccount(), cropBitmap, 100)).toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (originBitmap != null && !originBitmap.isRecycled()) {
                                    originBitmap.recycle();
                                }
                                if (cropBitmap != null && !cropBitmap.isRecycled()) {
                                    cropBitmap.recycle();
                                }
                                System.gc();
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    // done() gets a new LinkedList, so later changes to
                                    // mChoiceImageMedias don't change the list handed to the
                                    // listener.
                                    listener.done(new LinkedList<>(mChoiceImageMedias));
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.fail();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Switches between cropping and fitting the image to the centre, then flips the flag so that
     * the next press does the other.
     */
    private void snapImage() {
        if (isSnappedToCenter) {
            mCropperView.cropToCenter();
        } else {
            mCropperView.fitToCenter();
        }
        isSnappedToCenter = !isSnappedToCenter;
    }

    private void releaseCropperBitmap() {
        if (mCropperView != null) {
            mCropperView.release();
        }
    }

    /**
     * Switches the cropper to newChoiceMedia, or clears it when that is null. The ChoiceMedia
     * being left is found before mCurrentPosition changes. If the cropper holds an image, that
     * entry's settings are stored and its crop is saved to a file. The next image is loaded only
     * after that save succeeds or fails. If no image is shown, or nothing was being shown, the
     * next image loads at once with the snap state reset.
     */
    private void loadNewImage(ChoiceMedia newChoiceMedia) {
        // This lookup must happen before mCurrentPosition is updated. After a removal it can
        // return null, and then nothing is saved.
        ChoiceMedia lastChoiceMedia = getChoicedMedia(mCurrentPosition);
        if (newChoiceMedia != null) {
            // Equality goes by path, so choosing an image that is already chosen adds no second
            // entry.
            if (!mChoiceImageMedias.contains(newChoiceMedia)) {
                mChoiceImageMedias.add(newChoiceMedia);
            }
            mCurrentPosition = newChoiceMedia.position;
        } else {
            mCurrentPosition = -1;
        }
        mImageAdapter.notifyDataSetChanged();
        // A copy of the current crop is taken. It is null when the cropper is empty, and that path
        // skips saving.
        final Bitmap cropBitmap = BitmapUtils.cloneBitmap(mCropperView.getCroppedBitmap());
        if (cropBitmap == null) {
            isSnappedToCenter = false;
            loadMediaPicture(newChoiceMedia);
        } else {
            final ChoiceMedia saveLastMedia = lastChoiceMedia;
            final ChoiceMedia loadMedia = newChoiceMedia;
            if (saveLastMedia != null) {
                LogUtils.d("demo", "保存" + saveLastMedia.position + "的缩放参数--->");
                float[] values = new float[9];
                mCropperView.getImageMatrix().getValues(values);
                saveLastMedia.matrix = values;
                saveLastMedia.minZoom = mCropperView.getMinZoom();
                saveLastMedia.doPreScaling = mCropperView.isPreScaling();
                saveLastMedia.preScale = mCropperView.getPreScale();
                saveLastMedia.addPaddingToMakeSquare = mCropperView.isMakeSquare();
                saveLastMedia.paintColor = mCropperView.getPaddingColor();
                saveLastMedia.isSnappedToCenter = isSnappedToCenter;
                // A nanoTime-based file name gives each saved crop its own file.
                registController(PictureController.getInstance().savePicToFile(getLoginAccount(), System.nanoTime() + ".jpg", cropBitmap, true, new Listener<File>() {
                    @Override
                    public void onStart(Controller controller) {
                        isLoadingImageWorking = true;
                    }

                    @Override
                    public void onNext(Controller controller, File file) {
                        LogUtils.d("demo", "添加图片的裁剪图--->" + saveLastMedia.position);
                        saveLastMedia.croppedUri = Uri.fromFile(file).toString();
                        loadMediaPicture(loadMedia);
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // The next image is still loaded after a failed save. The entry being left
                        // keeps its earlier croppedUri.
                        isLoadingImageWorking = false;
                        loadMediaPicture(loadMedia);
                    }
                }));
            } else {
                isSnappedToCenter = false;
                loadMediaPicture(newChoiceMedia);
            }
        }
    }

    /**
     * Decodes the chosen file with rotation, puts it in the cropper, and restores that image's
     * stored settings. A null choice clears the cropper instead.
     */
    private void loadMediaPicture(final ChoiceMedia choiceMedia) {
        if (choiceMedia != null) {
            cancelController(mLastGetBitmapController);
            mLastGetBitmapController = PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), new File(choiceMedia.media.path), new Listener<Bitmap>() {
                @Override
                public void onStart(Controller controller) {
                    isLoadingImageWorking = true;
                }

                @Override
                public void onNext(Controller controller, final Bitmap bitmap) {
                    mCropperView.release();
                    mCropperView.setImageBitmap(bitmap);
                    // The minimum zoom starts from getCropScale against the screen width. It is 0
                    // for images with an ordinary aspect ratio.
                    mCropperView.setMinZoom(getCropScale(new int[]{bitmap.getWidth(), bitmap.getHeight()}, ScreenUtils.getScreenWidth(getContext())));
                    // The restore is queued with post so that it runs after the current call
                    // returns. The stored values then replace the minimum zoom just computed.
                    mCropperView.post(new Runnable() {
                        @Override
                        public void run() {
                            // An image that has never been switched away from has no stored matrix
                            // and keeps the fresh placement.
                            if (choiceMedia.matrix != null) {
                                LogUtils.d("demo", "恢复" + choiceMedia.position + "的缩放参数--->");
                                isSnappedToCenter = choiceMedia.isSnappedToCenter;
                                mCropperView.setMinZoom(choiceMedia.minZoom);
                                mCropperView.setPreScaling(choiceMedia.doPreScaling);
                                mCropperView.setPreScale(choiceMedia.preScale);
                                mCropperView.setMakeSquare(choiceMedia.addPaddingToMakeSquare);
                                mCropperView.setPaddingColor(choiceMedia.paintColor);
                                Matrix matrix = new Matrix();
                                matrix.setValues(choiceMedia.matrix);
                                mCropperView.setImageMatrix(matrix);
                            }
                            System.gc();
                        }
                    });
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    isLoadingImageWorking = false;
                    ToastUtils.show(getContext(), e.getDetail());
                }

                @Override
                public void onComplete(Controller controller) {
                    isLoadingImageWorking = false;
                }
            });
        } else {
            mCropperView.release();
            mCropperView.setImageBitmap(null);
        }
    }

    // Minimum zoom for images whose aspect ratio lies outside [MIN_SLOP, MAX_SLOP]; 0 otherwise.
    public static float getCropScale(int[] size, int screeWidth) {
        // Multiplying by 1.0f keeps the division in floating point. With a screen width of 1080, a
        // 600x1000 image has a ratio of 0.6, which is below MIN_SLOP, so the result is 1080 × 0.8
        // / 600 = 1.44. A 4000x1000 image has a ratio of 4, which is above MAX_SLOP, so the result
        // is 1080 / 1.9104477 / 1000 ≈ 0.565.
        float wideLongRatio = 1.0f * size[0] / size[1];
        if (wideLongRatio < MIN_SLOP) {
            // A narrow image: at minimum zoom its width fills 80% of the screen width.
            return screeWidth * 0.8f / size[0];
        } else if (wideLongRatio > MAX_SLOP) {
            // A wide image: at minimum zoom its height equals the screen width divided by
            // MAX_SLOP.
            return (screeWidth / MAX_SLOP) / size[1];
        }
        return 0;
    }

    /**
     * Records the album type, updates the switcher, cancels any pending request and asks for the
     * next page. The recent album is always page 1. Every reply goes to the shared
     * mGetImagesListener, which reads mType and mPageNextNo to interpret it.
     */
    private void loadData(int type) {
        mType = type;
        mPhotoGallerySlideView.setGallerySwitchUI(mType);
        cancelController(mLastController);
        mLastController = ResourceController.getInstance().getAllPhoto(
                getLoginAccount(),
                mType == TYPE_RECENT ? 1 : mPageNextNo,
                mPageSize,
                mGetImagesListener);
        registController(mLastController);
    }

    /**
     * When Mugen asks for more, the current type is reloaded with the current mPageNextNo, which
     * already points past the last page received.
     */
    private void initLoadMore() {
        mLoadMoreAttacher = Mugen.with(mRecyclerView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                loadData(mType);
            }

            @Override
            public boolean isLoading() {
                return isLoadingData;
            }
        });
        mLoadMoreAttacher.setLoadMoreOffset(30);
    }

    /**
     * Each callback returns early when the fragment is no longer attached to an activity.
     */
    private Listener<GetImageBean> mGetImagesListener = new Listener<GetImageBean>() {
        @Override
        public void onStart(Controller controller) {
            if (getActivity() == null) return;
            isLoadingData = true;
        }

        @Override
        public void onNext(Controller controller, GetImageBean value) {
            if (getActivity() == null) return;
            if (mPageNextNo <= 1) {
                mAllCount = value.count;
                mImageAdapter.clearDatas();
                if (mType == TYPE_RECENT) {
                    // For the recent album, the switcher shows how many images came back and the
                    // total count, and uses the first thumbnail for both icon slots.
                    mPhotoGallerySlideView.setGalleryCount(value.medias != null ? value.medias.size() : 0, mAllCount);
                    if (value.medias == null || value.medias.isEmpty()) {
                        mPhotoGallerySlideView.setGalleryIconPath(null, null);
                    } else {
                        mPhotoGallerySlideView.setGalleryIconPath(value.medias.get(0).thumb, value.medias.get(0).thumb);
                    }
                }
                // Single mode replaces any earlier choice with the first image of the page. An
                // empty page leaves the selection unchanged.
                if (isSingleMode) {
                    if (value.medias != null && !value.medias.isEmpty()) {
                        Media media = value.medias.get(0);
                        LogUtils.d("demo", "添加一张图片--->" + mChoiceImageMedias.size());
                        mChoiceImageMedias.clear();
                        loadNewImage(new ChoiceMedia(media, 0));
                    }
                } else {
                    // The starting selection from the arguments is applied only while nothing is
                    // chosen. Switching albums later keeps what the user has picked.
                    if (getArguments() != null) {
                        List<ChoiceMedia> mediaList = (List<ChoiceMedia>) getArguments().getSerializable("datas");
                        if (mediaList != null && !mediaList.isEmpty() && mChoiceImageMedias.isEmpty()) {
                            LogUtils.d("demo", "添加" + mediaList.size() + "张图片--->");
                            mChoiceImageMedias.addAll(mediaList);
                            loadNewImage(mChoiceImageMedias.getLast());
                        }
                    }
                }
            }
            if (value.medias != null && !value.medias.isEmpty()) {
                mImageAdapter.addDatas(value.medias);
            }
            // The recent album is a single page, so load-more is turned off.
            if (mType == TYPE_RECENT) {
                mLoadMoreAttacher.setLoadMoreEnabled(false);
            } else {
                if (value.medias != null && !value.medias.isEmpty()) {
                    // For example, with mAllCount at 130 and pages of 60, load-more stays on until
                    // getItemCount() reaches 130. It also goes off as soon as a page comes back
                    // empty.
                    if (mImageAdapter.getItemCount() >= mAllCount) {
                        mLoadMoreAttacher.setLoadMoreEnabled(false);
                    } else {
                        mLoadMoreAttacher.setLoadMoreEnabled(true);
                        mLoadMoreAttacher.start();
                    }
                } else {
                    mLoadMoreAttacher.setLoadMoreEnabled(false);
                }
            }
            // The counter rises even for recent pages, but every album switch and every resume
            // resets it to 1 first.
            ++mPageNextNo;
            isLoadingData = false;
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            if (getActivity() == null) return;
            // Load-more is turned back on while mPageNextNo is unchanged, so the next scroll
            // retries the same page.
            mLoadMoreAttacher.setLoadMoreEnabled(true);
            isLoadingData = false;
            ToastUtils.show(getContext(), e.getDetail());
        }
    };

    /**
     * Grid cells show each image's thumbnail. A cell's badge marks its choice order in multi mode,
     * and the cell shown in the cropper gets an overlay. Tapping a cell chooses or shows its
     * image; tapping the badge adds or removes it.
     */
    private class ImageGridAdapter extends CommonRcvAdapter<Media> {
        protected ImageGridAdapter(List<Media> values) {
            super(values);
        }

        @Override
        public AdapterItem<Media> onCreateItem(int type) {
            return new AdapterItem<Media>() {
                private FrescoImageView imageView;
                private TextView positionView;

                @Override
                public int getLayoutResId() {
                    return R.layout.gallery_list_item_image;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    imageView = (FrescoImageView) root.findViewById(R.id.image);
                    positionView = (TextView) root.findViewById(R.id.position);
                }

                @Override
                public void onSetViews() {
                    super.onSetViews();
                    imageView.setAspectRatio(1);
                    positionView.setText("");
                }

                @Override
                public void onUpdateViews(final Media model, final int position) {
                    super.onUpdateViews(model, position);
                    // A video, or an image with no thumbnail, is shown from its full path.
                    String path = model.isVideo() || model.thumb == null ? model.path : model.thumb;
                    imageView.setImageURI(new File(path), 150, 150, true, true);
                    // The cell's index in the selection, or -1. In multi mode the badge shows it
                    // counting from one, so the third image chosen reads "3".
                    int choosePosition = isChoicedMedia(model);
                    if (choosePosition >= 0) {
                        if (isSingleMode) {
                            positionView.setVisibility(View.GONE);
                        } else {
                            positionView.setVisibility(View.VISIBLE);
                            positionView.setText(String.valueOf(choosePosition + 1));
                            positionView.setBackgroundResource(R.drawable.picker_gallery_checked);
                        }
                        // Only the cell shown in the cropper gets the overlay drawable; 0 clears
                        // it on any other cell.
                        if (position == mCurrentPosition) {
                            imageView.setDraweeHierarchy(R.drawable.c80f2473d, null);
                        } else {
                            imageView.setDraweeHierarchy(0, null);
                        }
                    } else {
                        imageView.setDraweeHierarchy(0, null);
                        if (isSingleMode) {
                            positionView.setVisibility(View.GONE);
                        } else {
                            positionView.setVisibility(View.VISIBLE);
                            positionView.setText("");
                            positionView.setBackgroundResource(R.drawable.picker_gallery_unchecked);
                        }
                    }
                    // The listener is set on every bind, so it always refers to the model and
                    // position now bound to this cell.
                    positionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            onClickItemPositionTextView(model, position);
                        }
                    });
                }

                // Badge tap. In multi mode it adds an image that is not chosen, subject to the
                // limit, or removes one that is chosen. In single mode it does nothing.
                private void onClickItemPositionTextView(Media model, int position) {
                    if (isLoadingImageWorking) {
                        return;
                    }
                    if (!isSingleMode) {
                        if (isChoicedMedia(model) < 0) {
                            LogUtils.d("demo", "添加图片--->" + position);
                            if (mChoiceImageMedias.isEmpty()) {
                                loadNewImage(new ChoiceMedia(model, position));
                            } else {
                                if (mChoiceImageMedias.size() >= mMaxChoiceCount) {
                                    ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.picker_media_too_much_tip), mMaxChoiceCount));
                                } else {
                                    loadNewImage(new ChoiceMedia(model, position));
                                }
                            }
                        } else {
                            if (isEditMode) {
                                // In edit mode at least one image must stay chosen, so removing
                                // one needs two or more.
                                if (mChoiceImageMedias.size() > 1) {
                                    LogUtils.d("demo", "删除图片--->" + position);
                                    deleteChoicedMedia(model);
                                    // After a removal, the last chosen image is shown, or the
                                    // cropper is cleared when none remain.
                                    loadNewImage(mChoiceImageMedias.isEmpty() ? null : mChoiceImageMedias.getLast());
                                } else {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.picker_media_empty_tip));
                                }
                            } else {
                                LogUtils.d("demo", "删除图片--->" + position);
                                deleteChoicedMedia(model);
                                loadNewImage(mChoiceImageMedias.isEmpty() ? null : mChoiceImageMedias.getLast());
                            }
                        }
                    }
                }

                @Override
                public void onClickItem(Media model, int position) {
                    if (isLoadingImageWorking) {
                        return;
                    }
                    if (isChoicedMedia(model) < 0) {
                        if (isSingleMode) {
                            mChoiceImageMedias.clear();
                            loadNewImage(new ChoiceMedia(model, position));
                        } else {
                            if (mChoiceImageMedias.isEmpty()) {
                                LogUtils.d("demo", "添加图片--->" + position);
                                loadNewImage(new ChoiceMedia(model, position));
                            } else {
                                if (mChoiceImageMedias.size() >= mMaxChoiceCount) {
                                    ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.picker_media_too_much_tip), mMaxChoiceCount));
                                } else {
                                    LogUtils.d("demo", "添加图片--->" + position);
                                    loadNewImage(new ChoiceMedia(model, position));
                                }
                            }
                        }
                    } else {
                        // The lookup goes by path, and the stored entry takes this cell's grid
                        // position.
                        ChoiceMedia choiceMedia = mChoiceImageMedias.get(isChoicedMedia(model));
                        if (choiceMedia == null) {
                            choiceMedia = new ChoiceMedia(model, position);
                        }
                        // getChoicedMedia matches by position. The stored position must equal this
                        // cell's position for the highlight and for the lookup on the next switch.
                        choiceMedia.position = position;
                        LogUtils.d("demo", "切换图片--->" + position);
                        loadNewImage(choiceMedia);
                    }
                }

                @Override
                public void onLongClickItem(Media item, int position) {

                }
            };
        }

        @Override
        public boolean hasFootView() {
            return true;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(getActivity(), mRecyclerView) {
                @Override
                public int getLayoutResId() {
                    return R.layout.empty_view;
                }

                @Override
                public void onSetViews() {
                    super.onSetViews();
                    // The footer spans all three columns and is 54dp tall.
                    StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) root.getLayoutParams();
                    if (lp != null) {
                        lp.height = ScreenUtils.dp2px(getContext(), 54);
                        lp.setFullSpan(true);
                        root.setLayoutParams(lp);
                    }
                }
            };
        }
    }

    /**
     * Returns the index in mChoiceImageMedias of the entry with the same file path, or -1 when
     * there is none or media is null.
     */
    private int isChoicedMedia(Media media) {
        if (media != null) {
            for (int i = 0; i < mChoiceImageMedias.size(); i++) {
                ChoiceMedia choiceMedia = mChoiceImageMedias.get(i);
                if (media.path.equals(choiceMedia.media.path)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the first chosen entry whose grid position equals position, or null. A position of
     * -1 matches entries built with the one-argument constructor.
     */
    private ChoiceMedia getChoicedMedia(int position) {
        for (int i = 0; i < mChoiceImageMedias.size(); i++) {
            ChoiceMedia choiceMedia = mChoiceImageMedias.get(i);
            if (choiceMedia.position == position) {
                return choiceMedia;
            }
        }
        return null;
    }

    /**
     * Removes the first chosen entry with the same path. The loop runs over a copy, so removing
     * from the live list can't disturb it.
     */
    private void deleteChoicedMedia(Media media) {
        ArrayList<ChoiceMedia> choiceMedias = new ArrayList<>(mChoiceImageMedias);
        for (final ChoiceMedia choiceMedia : choiceMedias) {
            if (media.path.equals(choiceMedia.media.path)) {
                mChoiceImageMedias.remove(choiceMedia);
                mImageAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void setOnGallerySlidingListener(GallerySlidingListener listener) {
        mListener = listener;
    }

    /**
     * Before the view exists, the state is reported as COLLAPSED.
     */
    public SlidingUpPanelLayout.PanelState getSlidingState() {
        if (mPanelLayout != null) {
            return mPanelLayout.getPanelState();
        }
        return SlidingUpPanelLayout.PanelState.COLLAPSED;
    }

    /**
     * Receives the panel's slideOffset multiplied by CROP_WIDE while the grid panel moves.
     */
    public interface GallerySlidingListener {
        public void onGallerySliding(float offset);
    }

    /**
     * Callbacks from getCroppedImageUris, each posted through runOnUiThread. done() receives a
     * copy of the chosen list with croppedUri filled in.
     */
    public interface GetCroppedImagesListener {
        public void start();
        public void done(LinkedList<ChoiceMedia> choiceList);
        public void fail();
    }

    /**
     * A chosen image together with the cropper state stored for it. equals and hashCode use only
     * media.path, so contains and remove on the selection list match by file path. It is
     * Serializable so that lists of it can be passed in fragment arguments.
     */
    public static class ChoiceMedia implements Serializable {
        private static final long serialVersionUID = 5093491891521835907L;
        /**
         * Grid position of the cell this entry was chosen from. It stays -1 when the one-argument
         * constructor is used.
         */
        public int position = -1;
        public Media media;
        /**
         * String form of a file Uri for the saved crop. It is set when the user moves off this
         * image or during getCroppedImageUris.
         */
        public String croppedUri;
        /**
         * The nine values read from the cropper's image matrix. They stay null until the image has
         * been shown and then left, or read by getCroppedImageUris.
         */
        public float[] matrix;
        public float minZoom;
        public boolean doPreScaling;
        public float preScale;
        public boolean isLocalVideo;
        public boolean addPaddingToMakeSquare = false;
        public int paintColor;
        /**
         * Snap toggle state to restore when this image returns to the cropper.
         */
        public boolean isSnappedToCenter;

        public ChoiceMedia(Media media) {
            this.media = media;
        }

        public ChoiceMedia(Media media, int position) {
            this.media = media;
            this.position = position;
        }

        @Override
        public int hashCode() {
            return this.media.path.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof ChoiceMedia) {
                return ((ChoiceMedia) o).media.path.equals(media.path);
            }
            return false;
        }
    }
}

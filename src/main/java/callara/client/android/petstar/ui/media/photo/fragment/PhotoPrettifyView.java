/*
 * Lets the user give each photo in a list a filter of adjustable strength, stickers and text
 * bubbles, then renders every photo to a new JPEG file. setData builds one ImagePrettifyParams per
 * photo, keyed by its source uri. Every position-based call returns early until that list holds
 * entries. setCurrent switches the shown photo and its stickers, and setupFilter and the seek bar
 * set how strongly the filtered image covers the unfiltered one. setupSticker and setupBubble get
 * a bitmap (reused, downloaded or loaded from a file) and add a StickerView to the one shared
 * render layout. getPrettifyBitmapSync composes the output files, and release recycles the bitmaps
 * this view collected.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.StickerBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.entity.Bubble;
import callara.client.android.library.entity.Filter;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.filter.FilterManager;
import callara.client.android.petstar.ui.media.photo.singlefinger.StickerView;
import callara.client.android.petstar.ui.media.publicview.PhotoCropFrame;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.ScaleUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Registered as the OnStickerListener of every StickerView it creates, so touch, delete and input
 * events from stickers and bubbles all come back to this class.
 */
public class PhotoPrettifyView extends RelativeLayout implements StickerView.OnStickerListener {

    private PhotoCropFrame mCropFrame;
    private RelativeLayout mSquareLayout;

    /**
     * mImageView shows the current uri through the filter postprocessor, and its alpha follows the
     * seek bar. mBackgroundView shows the same uri with no filter, so lowering the alpha blends
     * toward the unfiltered photo.
     */
    private RelativeLayout mRenderLayout;private FrescoImageView mBackgroundView;private FrescoImageView mImageView;

    private RelativeLayout mOptionLayout;
    /**
     * The seek bar progress is read as a percentage: it sets the filtered image's alpha and the
     * "+N" label.
     */
    private SeekBar mSeekBar;private TextView mSeekProgressTextView;

    /**
     * Holds every bitmap given to a sticker or bubble view, each added only once, so that release
     * can recycle them.
     */
    private List<Bitmap> mCacheBitmap = new ArrayList<Bitmap>();
    /**
     * The four controller button bitmaps are decoded lazily by initControllerButtonBitmap and
     * shared by all sticker views.
     */
    private Bitmap mDeleteBitmap;
    private Bitmap mFlipBitmap;
    private Bitmap mZoomBitmap;
    private Bitmap mInputBitmap;

    /**
     * One entry per photo, in setData order. Every position argument indexes this list.
     */
    private List<ImagePrettifyParams> mImagePrettifyParamsList = new ArrayList<ImagePrettifyParams>();
    /**
     * Set by setData and setCurrent. Among the methods shown, only initCropFrame reads it; the
     * others take an explicit position.
     */
    private int mCurrentPosition;

    /**
     * Rebuilds the list from parallel source/target lists and keeps the filter, progress and
     * stickers of any entry whose source uri (compared as a string) was already present. Only uri
     * is refreshed. If the lists are null, empty or differ in size, nothing changes.
     */
    public void setData(List<Uri> source, List<Uri> target, int position) {
        if(source == null || target == null || source.isEmpty() || source.size() != target.size()) {
            return;
        }
        // The old entries are copied first because the field list is cleared and refilled below,
        // and the matching loop still needs them.
        List<ImagePrettifyParams> oldImagePrettifyParamsList = new ArrayList<ImagePrettifyParams>(mImagePrettifyParamsList);
        List<ImagePrettifyParams> newImagePrettifyParamsList = new ArrayList<ImagePrettifyParams>();
        for(int i = 0; i < source.size(); i++) {
            Uri sourceImage = source.get(i);
            Uri targetImage = target.get(i);
            ImagePrettifyParams imagePrettifyParams = null;
            for(ImagePrettifyParams params : oldImagePrettifyParamsList) {
                if(sourceImage.toString().equals(params.sourceUri.toString())) {
                    imagePrettifyParams = params;
                    break;
                }
            }
            if(imagePrettifyParams == null) {
                imagePrettifyParams = new ImagePrettifyParams();
                imagePrettifyParams.uri = targetImage;
                imagePrettifyParams.sourceUri = sourceImage;
            } else {
                imagePrettifyParams.uri = targetImage;
            }
            newImagePrettifyParamsList.add(imagePrettifyParams);
        }
        mImagePrettifyParamsList.clear();
        mImagePrettifyParamsList.addAll(newImagePrettifyParamsList);
        // An out-of-range position falls back to the first photo. For example, position 5 with
        // three photos shows photo 0.
        if(position < 0 || position >= mImagePrettifyParamsList.size()) {
            position = 0;
        }
        mCurrentPosition = position;
        // Both views get the plain uri here. The entry's saved filter is not applied again, unlike
        // in setCurrent.
        mImageView.setImageURI(mImagePrettifyParamsList.get(mCurrentPosition).uri);
        mBackgroundView.setImageURI(mImagePrettifyParamsList.get(mCurrentPosition).uri);
    }

    /**
     * Switches the shown photo. All stickers of all photos live in mRenderLayout, so every photo's
     * stickers and bubbles are hidden first and then only the chosen photo's are shown again.
     */
    public void setCurrent(int position) {
        if(mImagePrettifyParamsList.isEmpty()) {
            return;
        }
        if(position < 0 || position >= mImagePrettifyParamsList.size()) {
            return;
        }
        for(ImagePrettifyParams imagePrettifyParams : mImagePrettifyParamsList) {
            for(StickerView stickerView : imagePrettifyParams.stickerViews) {
                stickerView.setVisibility(INVISIBLE);
            }
            for(StickerView bubblesView : imagePrettifyParams.bubblesViews) {
                bubblesView.setVisibility(INVISIBLE);
            }
        }
        mCurrentPosition = position;
        ImagePrettifyParams imagePrettifyParams = mImagePrettifyParamsList.get(mCurrentPosition);
        for(StickerView stickerView : imagePrettifyParams.stickerViews) {
            stickerView.setVisibility(VISIBLE);
        }
        for(StickerView bubblesView : imagePrettifyParams.bubblesViews) {
            bubblesView.setVisibility(VISIBLE);
        }
        mImageView.setImageURI(imagePrettifyParams.uri);
        mBackgroundView.setImageURI(imagePrettifyParams.uri);
        // Reapplying the stored filter also restores that filter's cached strength to the seek bar
        // and the image alpha.
        setupFilter(position, imagePrettifyParams.filter);
    }

    public void setPrettifyFragmentListener(PrettifyFragmentListener listener) {
        mPrettifyFragmentListener = listener;
    }

    private PrettifyFragmentListener mPrettifyFragmentListener;

    /**
     * onTouchPrettifyLayout fires on a click of the empty render area or a touch on a sticker.
     * onFilterOptionProgress fires on every seek bar change. onStickerViewInput forwards a
     * sticker's input request.
     */
    public interface PrettifyFragmentListener {
        void onTouchPrettifyLayout();
        void onFilterOptionProgress(int progress);
        void onStickerViewInput(StickerView stickerView);
    }

    public PhotoPrettifyView(Context context) {
        super(context);
        // Both constructors inflate the same layout before initView, because initView looks up its
        // child views by id in that layout.
        LayoutInflater.from(context).inflate(R.layout.fragment_prettify_photo, this);
        initView();
    }

    public PhotoPrettifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.fragment_prettify_photo, this);
        initView();
    }

    private void initView() {
        mCropFrame = (PhotoCropFrame) findViewById(R.id.crop_frame);
        mSquareLayout = (RelativeLayout) findViewById(R.id.squareLayout);
        mRenderLayout = (RelativeLayout) findViewById(R.id.render_layout);
        mOptionLayout = (RelativeLayout) findViewById(R.id.option_layout);
        mSeekBar = (SeekBar) mOptionLayout.findViewById(R.id.seek_bar);
        mSeekProgressTextView = (TextView) mOptionLayout.findViewById(R.id.seek_progress_text);
        mBackgroundView = (FrescoImageView) findViewById(R.id.background);
        mImageView = (FrescoImageView) findViewById(R.id.imageView);
        // A click on the render area outside any sticker removes focus from all stickers by
        // choosing null.
        mRenderLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onChoiceStickerView(null);
                if(mPrettifyFragmentListener != null) {
                    mPrettifyFragmentListener.onTouchPrettifyLayout();
                }
            }
        });
        // Returning false lets the click and long-click listeners still receive the event.
        // ACTION_UP undoes the comparison view that a long press opens.
        mRenderLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    showRenderView();
                }
                return false;
            }
        });
        // A long press hides the stickers and the filtered image so that only the unfiltered
        // background shows, until the finger lifts.
        mRenderLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showBackgroundView();
                return false;
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 40 gives alpha 0.4 and the label "+40".
                mImageView.setAlpha((float) (progress / 100.0));
                mSeekProgressTextView.setText(String.format(Locale.ENGLISH, "+%d", progress));
                if(mPrettifyFragmentListener != null) {
                    mPrettifyFragmentListener.onFilterOptionProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mSeekProgressTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mSeekProgressTextView.setVisibility(View.GONE);
            }
        });
    }

    private Account getLoginAccount() {
        return AccountManager.getInstance().getLoginAccount();
    }

    /**
     * Adds a sticker to the photo at position. The bitmap of any existing view tagged with the
     * same image url is reused; otherwise it is downloaded, and the view is added in the callback.
     */
    public void setupSticker(int position, final StickerBean stickerBean) {
        if(mImagePrettifyParamsList.isEmpty()) {
            return;
        }
        if(position < 0 || position >= mImagePrettifyParamsList.size()) {
            return;
        }
        final ImagePrettifyParams imagePrettifyParams = mImagePrettifyParamsList.get(position);
        Bitmap bitmap = findStickerViewBitmapCache(stickerBean.image);
        if(bitmap == null || bitmap.isRecycled()) {
            // The callback captured imagePrettifyParams, so the sticker is added to the photo that
            // was asked for, even if the shown photo has changed meanwhile.
            PictureController.getInstance().downloadPicToBitmap(getLoginAccount(), stickerBean.image, new callara.client.android.library.controller.core.Listener<Bitmap>() {
                @Override
                public void onNext(Controller controller, Bitmap next) {
                    if(!mCacheBitmap.contains(next)) {
                        mCacheBitmap.add(next);
                    }
                    createStickerViewAndAddToLayout(imagePrettifyParams, stickerBean.image, next);
                }
            });
        } else {
            if(!mCacheBitmap.contains(bitmap)) {
                mCacheBitmap.add(bitmap);
            }
            createStickerViewAndAddToLayout(imagePrettifyParams, stickerBean.image, bitmap);
        }
    }

    /**
     * Like setupSticker, but bubble.iconName serves both as the cache key and as a local file
     * path, and the bitmap is loaded through rotationPicReturnBitmap.
     */
    public void setupBubble(int position, final Bubble bubble) {
        if(mImagePrettifyParamsList.isEmpty()) {
            return;
        }
        if(position < 0 || position >= mImagePrettifyParamsList.size()) {
            return;
        }
        final ImagePrettifyParams imagePrettifyParams = mImagePrettifyParamsList.get(position);
        Bitmap bitmap = findStickerViewBitmapCache(bubble.iconName);
        if(bitmap == null || bitmap.isRecycled()) {
            PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), new File(bubble.iconName), new callara.client.android.library.controller.core.Listener<Bitmap>() {
                @Override
                public void onNext(Controller controller, Bitmap next) {
                    if(!mCacheBitmap.contains(next)) {
                        mCacheBitmap.add(next);
                    }
                    createBubbleStickerViewAndAddToLayout(imagePrettifyParams, bubble.iconName, bubble, next);
                }
            });
        } else {
            if(!mCacheBitmap.contains(bitmap)) {
                mCacheBitmap.add(bitmap);
            }
            createBubbleStickerViewAndAddToLayout(imagePrettifyParams, bubble.iconName, bubble, bitmap);
        }
    }

    /**
     * Searches the sticker and bubble views of all photos for a tag equal to url and returns the
     * first source bitmap that has not been recycled. Returns null when none is found.
     */
    private Bitmap findStickerViewBitmapCache(String url) {
        for(ImagePrettifyParams imagePrettifyParams : mImagePrettifyParamsList) {
            for(StickerView stickerView : imagePrettifyParams.stickerViews) {
                if(stickerView.getTag() != null && stickerView.getTag().equals(url)) {
                    Bitmap bitmap = stickerView.getSourceBitmap();
                    if(bitmap != null && !bitmap.isRecycled()) {
                        return bitmap;
                    }
                }
            }
            for(StickerView stickerView : imagePrettifyParams.bubblesViews) {
                if(stickerView.getTag() != null && stickerView.getTag().equals(url)) {
                    Bitmap bitmap = stickerView.getSourceBitmap();
                    if(bitmap != null && !bitmap.isRecycled()) {
                        return bitmap;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sets or clears the filter for the photo at position. The seek bar and alpha jump to the
     * progress cached for that filter, so each filter keeps its own strength per photo.
     */
    public void setupFilter(int position, Filter filter) {
        if(mImagePrettifyParamsList.isEmpty()) {
            return;
        }
        if(position < 0 || position >= mImagePrettifyParamsList.size()) {
            return;
        }
        ImagePrettifyParams imagePrettifyParams = mImagePrettifyParamsList.get(position);
        // Without a cached value this is 100. A filter used earlier at 40 on this photo comes back
        // at 40.
        int progress = imagePrettifyParams.getCacheFilterProgress(filter);
        mImageView.setAlpha((float) (progress / 100.0));
        mSeekBar.setProgress(progress);
        // With no filter the progress computed above is 100, so the image is fully opaque, while
        // the stored filterProgress is reset to 0.
        if(filter == null) {
            imagePrettifyParams.filter = null;
            imagePrettifyParams.filterProgress = 0;
            mImageView.setImageURI(imagePrettifyParams.uri);
        } else {
            imagePrettifyParams.filter = filter;
            imagePrettifyParams.filterProgress = progress;
            // The filter runs as a Fresco postprocessor on mImageView only, so mBackgroundView
            // keeps the unfiltered image underneath.
            mImageView.setImageURIWithPostprocessor(imagePrettifyParams.uri, new FiltersFragment.FilterImagePostProcessor(filter));
        }
    }

    /**
     * Shows the strength slider with the cached progress of the photo's current filter, or 100
     * when it has none.
     */
    public void showOptionView(int position) {
        if(mImagePrettifyParamsList.isEmpty()) {
            return;
        }
        if(position < 0 || position >= mImagePrettifyParamsList.size()) {
            return;
        }
        ImagePrettifyParams params = mImagePrettifyParamsList.get(position);
        if(mOptionLayout == null || mSeekBar == null) {
            return;
        }
        mOptionLayout.setVisibility(View.VISIBLE);
        mSeekBar.requestFocus();
        mSeekBar.setProgress(params.getCacheFilterProgress());
    }

    public void hideOptionView() {
        if(mOptionLayout == null) {
            return;
        }
        mOptionLayout.setVisibility(View.GONE);
    }

    /**
     * Sizes the crop frame to the current photo fitted into mSquareLayout. It reads the layout's
     * current width and height, which are 0 until layout has happened.
     */
    public void initCropFrame() {
        if(mOptionLayout == null || mSquareLayout == null) {
            return;
        }
        if(mImagePrettifyParamsList.isEmpty()) {
            return;
        }
        if(mCurrentPosition < 0 || mCurrentPosition >= mImagePrettifyParamsList.size()) {
            return;
        }
        int[] size = getImageSize(mImagePrettifyParamsList.get(mCurrentPosition));
        int[] fitSize = ScaleUtils.fitCenter(size, new int[]{mSquareLayout.getWidth(), mSquareLayout.getHeight()});
        mCropFrame.setContentFrame(fitSize);
    }

    /**
     * Makes the given sticker the only focusable one across all photos. Passing null makes every
     * sticker unfocusable.
     */
    public void onChoiceStickerView(StickerView stickerView) {
        if(stickerView != null) {
            stickerView.setFocusable(true);
            stickerView.requestFocus();
        }
        for(ImagePrettifyParams imagePrettifyParams : mImagePrettifyParamsList) {
            for(StickerView sv : imagePrettifyParams.stickerViews) {
                if(sv != stickerView) {
                    sv.setFocusable(false);
                }
            }
            for(StickerView sv : imagePrettifyParams.bubblesViews) {
                if(sv != stickerView) {
                    sv.setFocusable(false);
                }
            }
        }
    }

    /**
     * Stores the progress under the id of the photo's current filter. It does nothing when that
     * photo has no filter.
     */
    public void cacheImageFilterProgress(int position, int progress) {
        if(mImagePrettifyParamsList.isEmpty()) {
            return;
        }
        if(position < 0 || position >= mImagePrettifyParamsList.size()) {
            return;
        }
        ImagePrettifyParams imagePrettifyParams = mImagePrettifyParamsList.get(position);
        imagePrettifyParams.cacheFilterProgress(progress);
    }

    public Filter getImageFilter(int position) {
        if(mImagePrettifyParamsList.isEmpty()) {
            return null;
        }
        if(position < 0 || position >= mImagePrettifyParamsList.size()) {
            return null;
        }
        ImagePrettifyParams imagePrettifyParams = mImagePrettifyParamsList.get(position);
        return imagePrettifyParams.filter;
    }

    /**
     * Returns -1 when the position is invalid or the photo has no filter.
     */
    public int getImageFilterId(int position) {
        Filter filter = getImageFilter(position);
        if(filter != null) {
            return filter.filterId;
        }
        return -1;
    }

    public Uri getImageUri(int position) {
        if(mImagePrettifyParamsList.isEmpty()) {
            return null;
        }
        if(position < 0 || position >= mImagePrettifyParamsList.size()) {
            return null;
        }
        ImagePrettifyParams imagePrettifyParams = mImagePrettifyParamsList.get(position);
        return imagePrettifyParams.uri;
    }

    public boolean canPrettify() {
        if(mImagePrettifyParamsList.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Builds a sticker view with no text, hides its input controller, tags it with url for the
     * bitmap cache, scales it, fades it in and gives it focus.
     */
    private void createStickerViewAndAddToLayout(ImagePrettifyParams imagePrettifyParams, String url, Bitmap bitmap) {
        StickerView stickerView = new StickerView(getContext());
        initControllerButtonBitmap();
        stickerView.initControllerButton(mZoomBitmap, mDeleteBitmap, mFlipBitmap, mInputBitmap);
        stickerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stickerView.setOnStickerListener(PhotoPrettifyView.this);
        stickerView.setWaterMark(bitmap, null, 0, 0, 0, 0, 0, 0, 0);
        stickerView.setShowInputController(false);
        stickerView.setTag(url);
        mRenderLayout.addView(stickerView);
        float baseScale = bitmap.getWidth();
        // The sticker is shrunk to at most half the screen width and never enlarged. For example,
        // a 1500 px wide bitmap on a 1080 px screen gets 540/1500 = 0.36, and a 400 px one gets
        // min(1, 1.35) = 1.
        baseScale = Math.min(1f, (getResources().getDisplayMetrics().widthPixels / 2f) / baseScale);
        stickerView.zoom(baseScale);
        ObjectAnimator.ofFloat(stickerView, "alpha", 0, 1).start();
        imagePrettifyParams.stickerViews.add(stickerView);
        // Choosing the new view removes focus from every other sticker and bubble.
        onChoiceStickerView(stickerView);
    }

    /**
     * Same steps as createStickerViewAndAddToLayout, but with a text string and bubble styling,
     * and the input controller is left at its default.
     */
    private void createBubbleStickerViewAndAddToLayout(ImagePrettifyParams imagePrettifyParams, String url, Bubble bubble, Bitmap bitmap) {
        StickerView stickerView = new StickerView(getContext());
        initControllerButtonBitmap();
        stickerView.initControllerButton(mZoomBitmap, mDeleteBitmap, mFlipBitmap, mInputBitmap);
        stickerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stickerView.setOnStickerListener(PhotoPrettifyView.this);
        String text = PetStringUtil.getString(R.string.pet_text_1100);
        // An empty color string becomes transparent. The four edge insets are passed in list order
        // 0 to 3.
        stickerView.setWaterMark(bitmap, text,
                StringUtils.isNotEmpty(bubble.textColor) ? Color.parseColor(bubble.textColor) : Color.TRANSPARENT,
                bubble.strokeWidth,
                StringUtils.isNotEmpty(bubble.strokeColor) ? Color.parseColor(bubble.strokeColor) : Color.TRANSPARENT,
                bubble.edgeInsets.get(0), bubble.edgeInsets.get(1), bubble.edgeInsets.get(2), bubble.edgeInsets.get(3));
        stickerView.setTag(url);
        mRenderLayout.addView(stickerView);
        float baseScale = bitmap.getWidth();
        baseScale = Math.min(1f, (getResources().getDisplayMetrics().widthPixels / 2f) / baseScale);
        stickerView.zoom(baseScale);
        ObjectAnimator.ofFloat(stickerView, "alpha", 0, 1).start();
        imagePrettifyParams.bubblesViews.add(stickerView);
        onChoiceStickerView(stickerView);
    }

    /**
     * Decodes each controller bitmap when it is missing or was recycled, for example by release,
     * so stickers created afterwards still get usable buttons.
     */
    private void initControllerButtonBitmap() {
        if(mZoomBitmap == null || mZoomBitmap.isRecycled()) {
            mZoomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_zoom);
        }
        if(mDeleteBitmap == null || mDeleteBitmap.isRecycled()) {
            mDeleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_close);
        }
        if(mFlipBitmap == null || mFlipBitmap.isRecycled()) {
            mFlipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_flip);
        }
        if(mInputBitmap == null || mInputBitmap.isRecycled()) {
            mInputBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_input);
        }
    }

    /**
     * Hides the render layout and the filtered image and gives the square layout a grey
     * background, so the unfiltered photo can be compared.
     */
    private void showBackgroundView() {
        mRenderLayout.setVisibility(View.GONE);
        mImageView.setVisibility(View.INVISIBLE);
        mSquareLayout.bringToFront();
        mSquareLayout.setBackgroundColor(getResources().getColor(R.color.page_grey_bg));
    }

    /**
     * Shows the filtered image and the stickers again, puts the option layout back on top and
     * makes the square background transparent.
     */
    private void showRenderView() {
        mImageView.setVisibility(View.VISIBLE);
        mRenderLayout.setVisibility(View.VISIBLE);
        mOptionLayout.bringToFront();
        mSquareLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    /**
     * Touching a sticker focuses it, raises it above the other children of the render layout and
     * notifies the listener.
     */
    @Override
    public void onTouch(StickerView stickerView) {
        onChoiceStickerView(stickerView);
        stickerView.bringToFront();
        if(mPrettifyFragmentListener != null) {
            mPrettifyFragmentListener.onTouchPrettifyLayout();
        }
    }

    /**
     * Removes the view from whichever photo lists hold it and from the render layout.
     */
    @Override
    public void onDelete(StickerView stickerView) {
        for(ImagePrettifyParams imagePrettifyParams : mImagePrettifyParamsList) {
            if(imagePrettifyParams.stickerViews.contains(stickerView)) {
                mRenderLayout.removeView(stickerView);
                imagePrettifyParams.stickerViews.remove(stickerView);
            }
            if(imagePrettifyParams.bubblesViews.contains(stickerView)) {
                mRenderLayout.removeView(stickerView);
                imagePrettifyParams.bubblesViews.remove(stickerView);
            }
        }
        // Each StickerView child is chosen in turn, so after the loop the last one among the
        // remaining children is the only focusable sticker.
        int childCount = mRenderLayout.getChildCount();
        for(int i = 0; i < childCount; i++) {
            View childAt = mRenderLayout.getChildAt(i);
            if(childAt != null && childAt instanceof StickerView) {
                onChoiceStickerView((StickerView) childAt);
            }
        }
    }

    @Override
    public void onInput(StickerView stickerView) {
        if(mPrettifyFragmentListener != null) {
            mPrettifyFragmentListener.onStickerViewInput(stickerView);
        }
    }

    /**
     * Resets every entry's stickers, filter, progress cache and uri, but keeps the entries
     * themselves. Then it recycles the cached sticker bitmaps and the four controller bitmaps.
     */
    public void release() {
        for (ImagePrettifyParams imagePrettifyParams : mImagePrettifyParamsList) {
            imagePrettifyParams.stickerViews.clear();
            imagePrettifyParams.bubblesViews.clear();
            imagePrettifyParams.filterProgressMap.clear();
            imagePrettifyParams.filter = null;
            imagePrettifyParams.uri = null;
            imagePrettifyParams.filterProgress = 0;
        }
        for(Bitmap bitmap : mCacheBitmap) {
            recycleBitmap(bitmap);
        }
        recycleBitmap(mDeleteBitmap);
        recycleBitmap(mFlipBitmap);
        recycleBitmap(mZoomBitmap);
        recycleBitmap(mInputBitmap);
        System.gc();
    }

    private void recycleBitmap(Bitmap bitmap) {
        if(bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Reads the pixel size of the file at uri's path. Returns null when FileUtils.checkFile
     * rejects the file.
     */
    private int[] getImageSize(ImagePrettifyParams imagePrettifyParams) {
        File imageFile = new File(imagePrettifyParams.uri.getPath());
        if(FileUtils.checkFile(imageFile)) {
            return BitmapUtils.getBitmapSize(imageFile);
        }
        return null;
    }

    /**
     * Renders each photo with its filter and its stickers onto a bitmap the size of mSquareLayout,
     * crops it and saves it as a JPEG. A photo whose bitmap cannot be loaded, or whose rendering
     * throws, is left out, so the returned list can be shorter than the photo list.
     */
    public List<Uri> getPrettifyBitmapSync() {
        List<Uri> resultList = new ArrayList<Uri>();
        // All stickers are made unfocusable before any of them is drawn.
        onChoiceStickerView(null);
        for(ImagePrettifyParams imagePrettifyParams : mImagePrettifyParamsList) {
            Bitmap cacheBitmap = null;
            Bitmap resultBitmap = null;
            Bitmap sourceBitmap = null;
            try {
                int[] sourceSize = getImageSize(imagePrettifyParams);
                // The measured size of the square layout is the canvas size, so the sticker views,
                // which are laid out in that space, line up with the photo.
                int[] targetSize = new int[]{mSquareLayout.getMeasuredWidth(), mSquareLayout.getMeasuredHeight()};
                int[] fitCenter = ScaleUtils.fitCenter(sourceSize, targetSize);

                sourceBitmap = BitmapUtils.zoomBitmapFromFile(new File(imagePrettifyParams.uri.getPath()), fitCenter[0], fitCenter[1]);
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    // Half the difference between the canvas size and the fitted size centres the
                    // photo. For example, 1080x1080 with a fitted 1080x810 gives offsets 0 and
                    // 135.
                    cacheBitmap = Bitmap.createBitmap(targetSize[0], targetSize[1], Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(cacheBitmap);

                    // With no filter, sticker or bubble, the photo is only drawn centred.
                    if(!imagePrettifyParams.hasFilter() && !imagePrettifyParams.hasSticker() && !imagePrettifyParams.hasBubble()) {
                        canvas.drawBitmap(sourceBitmap, (targetSize[0] - fitCenter[0]) / 2, (targetSize[1] - fitCenter[1]) / 2, new Paint());
                        sourceBitmap.recycle();
                    } else {
                        //自定义滤镜
                        if (imagePrettifyParams.hasFilter()) {
                            // The filtered image is drawn over the unfiltered one with the alpha
                            // of the cached progress, as in the preview.
                            GPUImage mGPUImage = new GPUImage(getContext().getApplicationContext());
                            mGPUImage.setImage(sourceBitmap);
                            mGPUImage.setFilter(FilterManager.getFilterById(getContext().getApplicationContext(), imagePrettifyParams.filter.filterId));
                            Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied();
                            if (bitmap != null && !bitmap.isRecycled()) {
                                canvas.drawBitmap(sourceBitmap, (targetSize[0] - fitCenter[0]) / 2, (targetSize[1] - fitCenter[1]) / 2, new Paint());
                                Paint filterPaint = new Paint();
                                // Maps the 0 to 100 progress to paint alpha 0 to 255. For example,
                                // 40 gives 40*255/100 = 102, which matches the preview's alpha of
                                // 0.4.
                                filterPaint.setAlpha(imagePrettifyParams.getCacheFilterProgress() * 255 / 100);
                                canvas.drawBitmap(bitmap, (targetSize[0] - fitCenter[0]) / 2, (targetSize[1] - fitCenter[1]) / 2, filterPaint);
                                sourceBitmap.recycle();
                                bitmap.recycle();
                            } else {
                                canvas.drawBitmap(sourceBitmap, (targetSize[0] - fitCenter[0]) / 2, (targetSize[1] - fitCenter[1]) / 2, new Paint());
                                sourceBitmap.recycle();
                            }
                        } else {
                            canvas.drawBitmap(sourceBitmap, (targetSize[0] - fitCenter[0]) / 2, (targetSize[1] - fitCenter[1]) / 2, new Paint());
                            sourceBitmap.recycle();
                        }
                        //绘制贴纸与气泡
                        if (imagePrettifyParams.hasSticker() || imagePrettifyParams.hasBubble()) {
                            //整个View做为画布，获得贴纸View，做为图片绘制到画布
                            int childCount = mRenderLayout.getChildCount();
                            // Only children that belong to this photo's sticker or bubble lists
                            // are drawn, because stickers of other photos share the same layout.
                            for (int i = 0; i < childCount; i++) {
                                View childAt = mRenderLayout.getChildAt(i);
                                if (childAt != null && childAt instanceof StickerView) {
                                    if (imagePrettifyParams.stickerViews.contains(childAt)
                                            || imagePrettifyParams.bubblesViews.contains(childAt)) {
                                        childAt.draw(canvas);
                                    }
                                }
                            }
                        }
                    }
                    // The full canvas is cropped using the fitted size and the canvas size before
                    // saving.
                    resultBitmap = ScaleUtils.cropPictureWithFrame(cacheBitmap, fitCenter, targetSize);

                    //结果图保存为文件
                    File dir = getLoginAccount().getFileStoreManager().getImageProcessCacheDir();
                    // The nanosecond timestamp gives each output its own name in the account's
                    // image processing cache directory.
                    File file = new File(dir, System.nanoTime() + ".jpg");
                    BitmapUtils.saveBitmap(file, resultBitmap);
                    resultBitmap.recycle();
                    resultList.add(Uri.fromFile(file));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Recycles whatever bitmaps are still alive, whether this photo succeeded or
                // failed.
                if(sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    sourceBitmap.recycle();
                }
                if(cacheBitmap != null && !cacheBitmap.isRecycled()) {
                    cacheBitmap.recycle();
                }
                if(resultBitmap != null && !resultBitmap.isRecycled()) {
                    resultBitmap.recycle();
                }
                System.gc();
            }
        }
        return resultList;
    }

    /**
     * Per-photo state: the uri shown and exported, the source uri used to match entries across
     * setData calls, the chosen filter, and the sticker and bubble views placed on this photo.
     */
    private static class ImagePrettifyParams {
        public Uri uri;
        public Uri sourceUri;
        public Filter filter;
        public int filterProgress;
        /**
         * Maps a filter id to the last progress cached for it on this photo.
         */
        public HashMap<Integer, Integer> filterProgressMap = new HashMap<Integer, Integer>();
        public List<StickerView> stickerViews = new ArrayList<StickerView>();
        public List<StickerView> bubblesViews = new ArrayList<StickerView>();

        public int getCacheFilterProgress() {
            return getCacheFilterProgress(filter);
        }

        /**
         * Returns the cached progress for target's id, or 100 when target is null or has no entry
         * yet.
         */
        public int getCacheFilterProgress(Filter target) {
            if(target != null) {
                Integer integer = filterProgressMap.get(target.filterId);
                if(integer != null) {
                    return integer;
                }
            }
            return 100;
        }

        public void cacheFilterProgress(int value) {
            cacheFilterProgress(filter, value);
        }

        /**
         * A null target is ignored, so progress is cached only for a real filter.
         */
        public void cacheFilterProgress(Filter target, int value) {
            if(target != null) {
                filterProgressMap.put(target.filterId, value);
            }
        }

        public boolean hasSticker() {
            return !stickerViews.isEmpty();
        }

        public boolean hasBubble() {
            return !bubblesViews.isEmpty();
        }

        public boolean hasFilter() {
            return filter != null;
        }
    }

}

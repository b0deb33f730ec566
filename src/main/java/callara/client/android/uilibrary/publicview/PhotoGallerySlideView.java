/*
 * Presents a panel with two gallery entries, new and all, that slides in over a fading backdrop.
 * The host sets titles with setGalleryCount, thumbnails with setGalleryIconPath and the checked
 * entry with setGallerySwitchUI, then calls show or dismiss. A tap on an entry reports index 1 for
 * new and 0 for all through OnPhotoGallerySlideListener, and a tap on the backdrop dismisses.
 * isShowing reports the backdrop's visibility, which this view toggles from its listener on the
 * alpha animators.
 */
package callara.client.android.uilibrary.publicview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.io.File;

public class PhotoGallerySlideView extends RelativeLayout implements Animator.AnimatorListener{

    private View mNewGalleryLayout;
    private View mAllGalleryLayout;
    private TextView mNewGalleryTitleView;
    private TextView mAllGalleryTitleView;

    private FrescoImageView mNewGalleryIconView;
    private FrescoImageView mAllGalleryIconView;

    /**
     * The last paths given, kept so setGallerySwitchUI can reload the thumbnails.
     */
    private String mNewGalleryIconPath;
    private String mAllGalleryIconPath;

    private View mBackgroundView;
    private View mPhotoGalleryLayout;
    private int mBackgroundColor;

    private OnPhotoGallerySlideListener mListener;

    private ObjectAnimator mSlideInAnim;
    private ObjectAnimator mSlideOutAnim;
    private ObjectAnimator mAlphaInAnim;
    private ObjectAnimator mAlphaOutAnim;

    public PhotoGallerySlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs);
        initView();
    }

    private void initAttr(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PhotoGalleryChoicePop, 0, 0);
        // Falls back to a resource color when the attribute is absent.
        mBackgroundColor = a.getColor(0, getResources().getColor(dravidor.client.android.R.color.c4B000000));
        a.recycle();
    }

    private void initView(){
        inflate(getContext(), dravidor.client.android.R.layout.photo_gallery_slide_view, this);

        mNewGalleryLayout = findViewById(dravidor.client.android.R.id.new_grallery_layout);
        mAllGalleryLayout = findViewById(dravidor.client.android.R.id.all_grallery_layout);
        mNewGalleryTitleView = (TextView)findViewById(dravidor.client.android.R.id.new_grallery_text);
        mAllGalleryTitleView = (TextView)findViewById(dravidor.client.android.R.id.all_grallery_text);
        mNewGalleryIconView = (FrescoImageView)findViewById(dravidor.client.android.R.id.new_grallery_icon);
        mAllGalleryIconView = (FrescoImageView)findViewById(dravidor.client.android.R.id.all_grallery_icon);

        mNewGalleryLayout.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Index 1 marks the new gallery. With no listener, the tap does nothing.
                if(mListener != null) {
                    mListener.onGalleryClick(1);
                }
            }
        });

        mAllGalleryLayout.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if(mListener != null) {
                    mListener.onGalleryClick(0);
                }
            }
        });

        mBackgroundView = findViewById(dravidor.client.android.R.id.background);
        mBackgroundView.setBackgroundColor(mBackgroundColor);
        mBackgroundView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mBackgroundView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });

        mPhotoGalleryLayout = findViewById(dravidor.client.android.R.id.photo_grallery_layout);

        // Both slide animators give explicit start and end values. Slide-in moves the panel from 0
        // to 126dp, and slide-out moves it from 126dp back to 0, wherever it currently stands.
        mSlideInAnim = ObjectAnimator.ofFloat(mPhotoGalleryLayout, "translationY", new float[]{0,ScreenUtils.dp2px(getContext(), 126)});
        mSlideOutAnim = ObjectAnimator.ofFloat(mPhotoGalleryLayout, "translationY", new float[]{ScreenUtils.dp2px(getContext(), 126),0});
        // The backdrop fades to fully opaque. This view listens to both alpha animators to toggle
        // its visibility.
        mAlphaInAnim = ObjectAnimator.ofFloat(mBackgroundView, "alpha", new float[]{0.0f, 1.0f});
        mAlphaInAnim.addListener(this);
        mAlphaOutAnim = ObjectAnimator.ofFloat(mBackgroundView, "alpha", new float[]{1.0f, 0.0f});
        mAlphaOutAnim.addListener(this);

    }

    /**
     * Index 0 puts the highlight drawable on the all-gallery icon and clears the other; any other
     * value marks the new-gallery icon instead. The stored paths are then applied again, so unless
     * setGalleryIconPath was called first, both thumbnails end up empty.
     */
    public void setGallerySwitchUI(int checkIndex){
        if(checkIndex == 0) {
            mAllGalleryIconView.setDraweeHierarchy(dravidor.client.android.R.drawable.c80f2473d, null);
            mNewGalleryIconView.setDraweeHierarchy(0, null);
        }else{
            mNewGalleryIconView.setDraweeHierarchy(dravidor.client.android.R.drawable.c80f2473d, null);
            mAllGalleryIconView.setDraweeHierarchy(0, null);
        }
        setGalleryIconPath(mNewGalleryIconPath, mAllGalleryIconPath);
    }

    public void setGalleryCount(int newCount, int allCount){
        // Each format string from resources gets its count as its only argument; for example,
        // newCount 12 is inserted into the new-gallery title.
        mNewGalleryTitleView.setText(String.format(PetStringUtil.getString(dravidor.client.android.R.string.picker_gallery_new_title), newCount));
        mAllGalleryTitleView.setText(String.format(PetStringUtil.getString(dravidor.client.android.R.string.picker_gallery_all_title), allCount));
    }

    /**
     * Paths are stored even when null. If either path is null, both icons are set to Uri.EMPTY;
     * otherwise both files load as thumbnails requested at 150dp by 150dp.
     */
    public void setGalleryIconPath(String newIconPath, String allIconPath){
        mNewGalleryIconPath = newIconPath;
        mAllGalleryIconPath = allIconPath;
        if(newIconPath == null || allIconPath == null){
            mNewGalleryIconView.setImageURI(Uri.EMPTY);
            mAllGalleryIconView.setImageURI(Uri.EMPTY);
        }else {
            mNewGalleryIconView.setImageURI(new File(newIconPath), ScreenUtils.dp2px(getContext(), 150), ScreenUtils.dp2px(getContext(), 150), true, true);
            mAllGalleryIconView.setImageURI(new File(allIconPath), ScreenUtils.dp2px(getContext(), 150), ScreenUtils.dp2px(getContext(), 150), true, true);
        }
    }

    public void setOnPhotoGallerySlideListener(OnPhotoGallerySlideListener listener){
        mListener = listener;
    }

    /**
     * onShow is called before the animations start.
     */
    public void show(){
        if(mListener != null){
            mListener.onShow();
        }
        mSlideInAnim.start();
        mAlphaInAnim.start();
    }

    /**
     * onDismiss runs right after the fade-out starts, and isShowing keeps returning true until
     * that fade ends.
     */
    public void dismiss(){
        mSlideOutAnim.start();
        mAlphaOutAnim.start();
        if(mListener != null){
            mListener.onDismiss();
        }
    }

    public boolean isShowing(){
        return mBackgroundView.getVisibility() == VISIBLE;
    }

    /**
     * galleryIndex is 1 for the new gallery and 0 for all, which matches the checkIndex of
     * setGallerySwitchUI.
     */
    public interface OnPhotoGallerySlideListener {
        void onGalleryClick(int galleryIndex);
        void onShow();
        void onDismiss();
    }

    /**
     * Only the alpha animators carry this listener, and the backdrop becomes visible as soon as
     * the fade-in begins.
     */
    @Override
    public void onAnimationStart(Animator animation) {
        if(animation.equals(mAlphaInAnim)) {
            mBackgroundView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if(animation.equals(mAlphaOutAnim)) {
            mBackgroundView.setVisibility(GONE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}

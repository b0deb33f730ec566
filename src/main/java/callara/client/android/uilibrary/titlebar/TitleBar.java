/*
 * Builds a title bar whose child views come from one of three inflated layouts, chosen by the
 * theme attribute read in init. The constructors chain into init, which inflates the layout,
 * caches the child views in fields and sets the status-bar spacer from Helper.isFullScreen().
 * Every public setter then edits those cached views in place. The static height helpers and the
 * double-click scroll helpers are for host screens that lay content out around the bar or scroll a
 * list back to its top.
 */
package callara.client.android.uilibrary.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.uilibrary.materialishprogress.ProgressWheel;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

import dravidor.client.android.R;

public class TitleBar extends LinearLayout{
    /**
     * Lets the caller hand over the list at double-click time rather than at registration, so a
     * RecyclerView that is created or replaced later is still the one that gets scrolled.
     */
    public interface RecyclerViewGetter {
        RecyclerView getRecyclerView();
    }

    /**
     * Theme index read from the first styleable attribute; it stays 0 when the view is built
     * without attributes. Both init and setLeftViewIsBack branch on it.
     */
    private  int mTheme = 0;

    /**
     * Clickable container around the left text; setLeftViewOnClickListener attaches here, so the
     * whole left area responds, not just the text.
     */
    private View mLeftViewLayout;
    private TextView mLeftTextView;
    private TextView mLeftTextView2;
    private TextView mRightTextView;
    private TextView mRightTextView2;

    private TextView mTitleTextView;
    private ImageView mTitleRightImageView;
    private ImageView mRightView;
    private LinearLayout mTitleView;
    private View mStatusBarFlag;
    private ProgressWheel mProgressWheel;

    /**
     * All three constructors end here, so init runs exactly once for every way the view is
     * created.
     */
    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Height of the bar alone, taken from the height_48 dimension and not from measuring a
     * laid-out view, so it can be called before the bar exists.
     */
    public static int getTitleBarHeight(Context context){
        return context.getResources().getDimensionPixelOffset(R.dimen.height_48);
    }

    /**
     * In full-screen mode the bar also covers the status-bar spacer, so height_25 is added to
     * height_48; otherwise only height_48 is returned.
     */
    public static int getTitleBarAndStatusBarHeight(Context context){
        if (Helper.isFullScreen()) {
            return context.getResources().getDimensionPixelOffset(R.dimen.height_48) + context.getResources().getDimensionPixelOffset(R.dimen.height_25);
        } else {
            return context.getResources().getDimensionPixelOffset(R.dimen.height_48);
        }
    }

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(AttributeSet attrs){
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    callara.client.android.petstar.R.styleable.TitleBar);
            // Reads index 0 of the TitleBar styleable array; the array is recycled straight after
            // because TypedArray instances are pooled.
            mTheme = typedArray.getInt(0, 0);
            typedArray.recycle();
        }
        // theme: 0 = dark, 1 = light, otherwise white
        if(mTheme == 0) {
            // Inflates into this LinearLayout itself, so the layout's children become the bar's
            // children. The right image view is looked up in every branch.
            LayoutInflater.from(getContext()).inflate(R.layout.titlebar_view_dark, this);
            mRightView = (ImageView) findViewById(R.id.rightImageView);
        } else if(mTheme == 1){
            LayoutInflater.from(getContext()).inflate(R.layout.titlebar_view_light, this);
            mRightView = (ImageView) findViewById(R.id.rightImageView);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.titlebar_view_white, this);
            mRightView = (ImageView) findViewById(R.id.rightImageView);
        }
        // In a layout preview only mRightView is looked up and the other fields stay null. Setters
        // that lack a null check must therefore not run in edit mode.
        if(!isInEditMode()) {
            mStatusBarFlag = findViewById(R.id.statusbar_flag);
            mLeftViewLayout = findViewById(R.id.left_view_layout);
            mLeftTextView = (TextView) findViewById(R.id.leftTextView);
            mLeftTextView2 = (TextView) findViewById(R.id.leftTextView2);
            mTitleTextView = (TextView) findViewById(R.id.titleTextView);
            mRightTextView = (TextView) findViewById(R.id.rightTextView);
            mRightTextView2 = (TextView) findViewById(R.id.rightTextView2);
            mTitleRightImageView = (ImageView) findViewById(R.id.titleRightIcon);
            mTitleView = (LinearLayout) findViewById(R.id.title_layout);
            mProgressWheel = (ProgressWheel) findViewById(R.id.title_progress_wheel);
            // Sets the spinner's stroke to 2 dp converted to pixels for the current screen
            // density.
            mProgressWheel.setBarWidth(ScreenUtils.dp2px(getContext(), 2.0F));
            // The spacer fills the status-bar area only when the app draws behind it; otherwise it
            // is removed from layout.
            if (Helper.isFullScreen()) {
                mStatusBarFlag.setVisibility(View.VISIBLE);
            } else {
                mStatusBarFlag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passing true always hides the spacer. Passing false goes back to the default rule from init,
     * which shows the spacer only in global full-screen mode.
     */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            mStatusBarFlag.setVisibility(View.GONE);
        } else {
            if (Helper.isFullScreen()) {
                mStatusBarFlag.setVisibility(View.VISIBLE);
            } else {
                mStatusBarFlag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows plain text on the left and removes any drawable an icon setter placed there earlier.
     */
    public void setLeftView(String leftText) {
        mLeftTextView.setText(leftText);
        ViewUtils.clearCompoundDrawable(mLeftTextView);
    }

    /**
     * Forces the second left text visible, then replaces its text and clears its drawables.
     */
    public void setLeftView2(String leftText) {
        mLeftTextView2.setVisibility(VISIBLE);
        mLeftTextView2.setText(leftText);
        ViewUtils.clearCompoundDrawable(mLeftTextView2);
    }

    /**
     * Goes through setLeftView2 with empty text, so the view ends up visible with no text and no
     * drawable.
     */
    public void setLeftView2IsGone(){
        setLeftView2("");
    }

    public void setLeftViewTextColor(int colorInt){
        mLeftTextView.setTextColor(colorInt);
    }

    /**
     * Clears the text so only the icon shows. The drawable is loaded through the application
     * context, not this view's context.
     */
    public void setLeftView(@DrawableRes int iconId) {
        mLeftTextView.setText("");
        ViewUtils.setLeftDrawable(mLeftTextView, ContextCompat.getDrawable(BaseApplication.app,iconId));
    }

    public void setLeftView(String name,@DrawableRes int iconId) {
        mLeftTextView.setText(name);
        ViewUtils.setLeftDrawable(mLeftTextView, ContextCompat.getDrawable(BaseApplication.app,iconId));
    }

    /**
     * Wraps the bitmap at its own pixel size as the drawable bounds, then places it through
     * ViewUtils.setRightDrawable with the text cleared.
     */
    public void setLeftView(Bitmap bm) {
        mLeftTextView.setText("");
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bm);
        drawable.setBounds(0, 0, bm.getWidth(), bm.getHeight());
        ViewUtils.setRightDrawable(mLeftTextView, drawable);
    }

    public void setLeftView(Drawable drawable) {
        mLeftTextView.setText("");
        ViewUtils.setRightDrawable(mLeftTextView, drawable);
    }

    /**
     * Themes 0 and 1 share the selector back icon; any other theme value gets the black back icon.
     */
    public void setLeftViewIsBack() {
        if (mTheme == 0){
            setLeftView(R.drawable.selector_ic_back);
        }else if (mTheme == 1){
            setLeftView(R.drawable.selector_ic_back);
        }else{
            setLeftView(R.drawable.icon_back_black);
        }
    }


    /**
     * Null-guarded, so it is a no-op when the views were never looked up, as in edit mode.
     */
    public void setLeftViewBackground(int resId){
        if (mLeftTextView != null){
            mLeftTextView.setBackgroundResource(resId);
        }
    }

    public void setLeftViewWidthHeight(int width, int height){
        if (mLeftTextView != null){
            // The cast requires the left text view's parent in all three layouts to be a
            // LinearLayout; another parent type would throw ClassCastException here.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mLeftTextView.getLayoutParams();
            params.width = width;
            params.height = height;
            params.gravity = Gravity.CENTER;
            mLeftTextView.setLayoutParams(params);
            mLeftTextView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Empties the text and clears drawables but leaves the view's visibility as it is.
     */
    public void setLeftViewIsGone() {
        setLeftView("");
    }

    public void setLeftViewOnClickListener(OnClickListener listener) {
        mLeftViewLayout.setOnClickListener(listener);
    }

    /**
     * Unlike the first left view, this listener goes on the text view itself, not on a surrounding
     * layout.
     */
    public void setLeftViewOnClickListener2(OnClickListener listener) {
        mLeftTextView2.setOnClickListener(listener);
    }

    /**
     * Text-only right item: clears any earlier icon and makes the view visible. Every right-text
     * setter shows the view, so callers need not call setRightViewIsVisible.
     */
    public void setRightView(String rightText) {
        mRightTextView.setText(rightText);
        ViewUtils.clearCompoundDrawable(mRightTextView);
        setRightViewIsVisible();

    }

    public void setRightViewTextColor(int colorInt){
        mRightTextView.setTextColor(colorInt);
        setRightViewIsVisible();
    }


    public void setRightViewBackground(int resId){
        // A positive resource id adds margin_8 padding on left and right so the text clears the
        // background's edges. 0 removes the background, and the padding is reset to zero in that
        // branch.
        if (resId> 0) {
            mRightTextView.setBackgroundResource(resId);
            mRightTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_8), 0, getResources().getDimensionPixelSize(R.dimen.margin_8), 0);
        } else {
            mRightTextView.setBackgroundResource(resId);
            mRightTextView.setPadding(0, 0, 0, 0);
        }

        setRightViewIsVisible();
    }


    /**
     * Same padding rule as the resource version, keyed on null instead of on the id value.
     */
    public void setRightViewBackground(Drawable drawable){
        if (drawable != null){
            mRightTextView.setBackgroundDrawable(drawable);
            mRightTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_8), 0, getResources().getDimensionPixelSize(R.dimen.margin_8), 0);
        } else {
            mRightTextView.setBackgroundDrawable(null);
            mRightTextView.setPadding(0, 0, 0, 0);
        }
        setRightViewIsVisible();
    }

    public TextView getRightView(){
        return mRightTextView;
    }

    public TextView getLeftView(){
        return mLeftTextView;
    }

    public TextView getTitleView(){
        return mTitleTextView;
    }

    public View getTitleLayoutView(){
        return mTitleView;
    }


    /**
     * Sets the icon but keeps any existing text, so text and icon can show together; the Bitmap
     * and Drawable versions clear the text first.
     */
    public void setRightView(@DrawableRes int iconId) {
        ViewUtils.setRightDrawable(mRightTextView,ContextCompat.getDrawable(BaseApplication.app,iconId));
        setRightViewIsVisible();
    }

    public void setRightView(String name,@DrawableRes int iconId) {
        mRightTextView.setText(name);
        ViewUtils.setRightDrawable(mRightTextView,ContextCompat.getDrawable(BaseApplication.app,iconId));
        setRightViewIsVisible();
    }

    /**
     * Uses the image view that is looked up in every theme, including edit mode, and makes it
     * visible before setting the image.
     */
    public void setRightImageView(int iconId) {
        if (mRightView != null) {
            mRightView.setVisibility(View.VISIBLE);
            mRightView.setImageResource(iconId);
        }
    }

    public void setRightImageView(Drawable drawable) {
        if (mRightView != null) {
            mRightView.setVisibility(View.VISIBLE);
            mRightView.setImageDrawable(drawable);
        }
    }

    public View getRightImageView(){
        return mRightView;
    }

    public void setRightImageViewOnClickListener(OnClickListener listener) {
        if (mRightView != null) {
            mRightView.setOnClickListener(listener);
        }
    }

    /**
     * Mirrors setRightView(String) for the second right item: text replaces the icon and the view
     * is made visible.
     */
    public void setRightView2(String rightText2){
        mRightTextView2.setText(rightText2);
        ViewUtils.clearCompoundDrawable(mRightTextView2);
        setRightView2IsVisible();
    }

    public void setRightView2(@DrawableRes int iconId){
        ViewUtils.setRightDrawable(mRightTextView2,ContextCompat.getDrawable(BaseApplication.app,iconId));
        setRightView2IsVisible();
    }

    public void setRightView2TextColor(int color){
        mRightTextView2.setTextColor(color);
    }

    public void setRightView2TextSize(int size){
        mRightTextView2.setTextSize(size);
    }

    public void setRightView2Background(int resId) {
        mRightTextView2.setBackgroundResource(resId);
    }

    /**
     * Uses the drawable's intrinsic size for its bounds and replaces all four compound drawables,
     * so any existing right drawable is removed. A null drawable leaves the view unchanged.
     */
    public void setRightView2DrawLeft(int iconId){
        Drawable drawable = ContextCompat.getDrawable(BaseApplication.app,iconId);
        if (drawable != null && mRightTextView2 != null) {
            mRightTextView2.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    public void setRightView2Padding(int left, int top, int right, int bottom) {
        if (mRightTextView2 != null) {
            mRightTextView2.setPadding(left, top, right, bottom);
        }
    }

    public void setRightView2OnClickListener(OnClickListener listener){
        if (mRightTextView2 != null) {
            mRightTextView2.setOnClickListener(listener);
        }
    }

    /**
     * Only this method and the two setRightView2 setters make the second right item visible; the
     * color, size, background and padding setters leave its visibility unchanged.
     */
    public void setRightView2IsVisible() {
        mRightTextView2.setVisibility(VISIBLE);
    }

    /**
     * Bitmap is wrapped at its own pixel size; the text is cleared so only the image shows.
     */
    public void setRightView(Bitmap bm) {
        mRightTextView.setText("");
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bm);
        drawable.setBounds(0, 0, bm.getWidth(), bm.getHeight());
        ViewUtils.setRightDrawable(mRightTextView, drawable);
        setRightViewIsVisible();
    }

    public void setRightView(Drawable drawable) {
        mRightTextView.setText("");
        ViewUtils.setRightDrawable(mRightTextView, drawable);
        setRightViewIsVisible();
    }

    public void setRightViewOnClickListener(OnClickListener listener) {
        mRightTextView.setOnClickListener(listener);
    }

    /**
     * INVISIBLE keeps the view's space in the layout, so the title does not shift when the right
     * item hides.
     */
    public void setRightViewIsGone() {
        mRightTextView.setVisibility(View.INVISIBLE);
    }

    public void setRightViewIsVisible() {
        mRightTextView.setVisibility(VISIBLE);
    }

    /**
     * Setting a title string also removes any compound drawable on the title view.
     */
    public void setTitleView(String title) {
        mTitleTextView.setText(title);
        ViewUtils.clearCompoundDrawable(mTitleTextView);
    }

    public void setTitleViewColor(int color){
        if (mTitleTextView!= null) {
            mTitleTextView.setTextColor(color);
        }
    }

    /**
     * The icon goes in as the background, not the image source, so it stretches to the image
     * view's bounds.
     */
    public void setTitleRightImageView(int iconId) {
        mTitleRightImageView.setBackgroundResource(iconId);
        mTitleRightImageView.setVisibility(VISIBLE);
    }

    public void setTitleRightImageView(Drawable drawable) {
        mTitleRightImageView.setBackgroundDrawable(drawable);
        mTitleRightImageView.setVisibility(VISIBLE);
    }

    public ImageView getTitleRightImageView(){
        return mTitleRightImageView;
    }

    /**
     * Listener is on the title layout, so taps on the title text and on the icon next to it both
     * reach it.
     */
    public void setTitleViewOnClickListener(OnClickListener listener) {
        mTitleView.setOnClickListener(listener);
    }

    /**
     * Uses INVISIBLE, so the title's space stays reserved in the bar.
     */
    public void setTitleViewIsGone() {
        mTitleTextView.setVisibility(View.INVISIBLE);
    }

    public void setTitleViewIsVisible() {
        mTitleTextView.setVisibility(VISIBLE);
    }

    /**
     * GONE, not INVISIBLE, so a hidden spinner takes no space next to the title.
     */
    public void setProgressWheelVisible(boolean isVisible){
        if (isVisible) {
            mProgressWheel.setVisibility(View.VISIBLE);
        } else {
            mProgressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Registers the double-click handler on the whole bar, so a double tap anywhere on it scrolls
     * the list. A null list leaves any earlier handler untouched.
     */
    public void setDoubleClickTitleScrollToHeadTop(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        ViewUtils.registerDoubleClickListener(this, new ViewUtils.OnDoubleClickListener() {
            @Override
            public void OnDoubleClick(View v) {
                // The cast needs a LinearLayoutManager or a subclass such as GridLayoutManager;
                // any other layout manager throws ClassCastException on double click. Example:
                // with item 5 first on screen, 5 > 3 jumps straight to 0; with item 2 first, the
                // list scrolls smoothly.
                if (recyclerView.getLayoutManager() != null) {
                    // jump directly when far down, otherwise scroll smoothly
                    if (((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition() > 3) {
                        recyclerView.scrollToPosition(0);
                    } else {
                        recyclerView.smoothScrollToPosition(0);
                    }
                }
            }

            @Override
            public void OnSingleClick(View v) {

            }
        });
    }

    /**
     * Same behaviour as the RecyclerView version, but the list comes from the getter on each
     * double click, so the getter may return null until the list exists.
     */
    public void setDoubleClickTitleScrollToHeadTop(RecyclerViewGetter recyclerViewGetter) {
        if (recyclerViewGetter == null) {
            return;
        }
        ViewUtils.registerDoubleClickListener(this, new ViewUtils.OnDoubleClickListener() {
            @Override
            public void OnDoubleClick(View v) {
                // Looked up at click time; a null result makes the double click do nothing instead
                // of failing.
                RecyclerView recyclerView = recyclerViewGetter.getRecyclerView();
                if (recyclerView == null) {
                    return;
                }
                if (recyclerView.getLayoutManager() != null) {
                    // Same threshold as above: past the fourth item (position > 3) the list jumps
                    // straight to the top, because a smooth scroll over a long distance is slow.
                    if (((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition() > 3) {
                        recyclerView.scrollToPosition(0);
                    } else {
                        recyclerView.smoothScrollToPosition(0);
                    }
                }
            }

            @Override
            public void OnSingleClick(View v) {

            }
        });
    }
}

/*
 * Shows the bottom tool bar of the video editor with three buttons: filters, stickers and music
 * (the bubbles views). A click on a button is passed to the host through
 * PrettifyToolsFragmentListener, and refreshButtons then highlights that button and dims the other
 * two. Red-dot flags on the stickers and music buttons follow values read from
 * RedDotMsgPreferencesStore for the logged-in account. show() and hide() slide the whole view in
 * and out with two translationY animators, which are built once the view exists.
 */
package callara.client.android.petstar.ui.media.video.preview.fragment;

import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ScreenUtils;

/**
 * 短视频编辑工具列表
 */
public class VideoPrettifyToolsFragment extends PetstarFragment {
    /**
     * Starts true because the bar is on screen when created. show() and hide() test it, so a
     * repeated call does not restart an animation that has already run.
     */
    private boolean mIsShow = true;
    /**
     * Both animators are created in onSafeViewCreated and stay null until then, so show() and
     * hide() must not be called before the view is built.
     */
    private ObjectAnimator mSlideOutAnim, mSlideInAnim;
    private ImageView mFiltersIconView, mStickersFlag, mBubblesFlag;
    private TextView mFiltersView, mStickersView, mBubblesView;
    /**
     * May stay null. Clicks then only change the highlight, because every dispatch in the click
     * handler is null-checked.
     */
    private PrettifyToolsFragmentListener mPrettifyToolsFragmentListener;

    public static VideoPrettifyToolsFragment newInstance() {
        return new VideoPrettifyToolsFragment();
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_prettify_tools, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        View filtersLayout = view.findViewById(R.id.filters_layout);
        View stickersLayout = view.findViewById(R.id.stickers_layout);
        View bubblesLayout = view.findViewById(R.id.bubbles_layout);
        mFiltersIconView = (ImageView) view.findViewById(R.id.filters_icon);
        mStickersFlag = (ImageView) view.findViewById(R.id.stickers_flag);
        mBubblesFlag = (ImageView) view.findViewById(R.id.bubbles_flag);
        mFiltersView = (TextView) view.findViewById(R.id.filters);
        mStickersView = (TextView) view.findViewById(R.id.stickers);
        mBubblesView = (TextView) view.findViewById(R.id.bubbles);
        filtersLayout.setOnClickListener(mOnClickListener);
        stickersLayout.setOnClickListener(mOnClickListener);
        bubblesLayout.setOnClickListener(mOnClickListener);

        refreshButtons(R.id.filters);
        // Flags are read once when the view is built. The public setters let the host refresh them
        // later, for example after the user has seen the new item.
        setStickersFlag();
        setMusicFlag();

        // Slide-out moves the root view from its rest position down by 200 dp (positive
        // translationY is downward). Slide-in runs the same distance back to 0, so the two
        // animations mirror each other.
        mSlideOutAnim = ObjectAnimator.ofFloat(view, "translationY", 0f, ScreenUtils.dp2px(getContext(), 200));
        mSlideOutAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        mSlideInAnim = ObjectAnimator.ofFloat(view, "translationY", ScreenUtils.dp2px(getContext(), 200), 0f);
        mSlideInAnim.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Maps each layout id to one listener call; bubbles_layout fires onClickMusic. Any other id
     * fires nothing.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (v.getId() == R.id.filters_layout) {
                if (mPrettifyToolsFragmentListener != null) {
                    mPrettifyToolsFragmentListener.onClickFilters();
                }
            } else if (v.getId() == R.id.stickers_layout) {
                if (mPrettifyToolsFragmentListener != null) {
                    mPrettifyToolsFragmentListener.onClickStickers();
                }
            } else if (v.getId() == R.id.bubbles_layout) {
                if (mPrettifyToolsFragmentListener != null) {
                    mPrettifyToolsFragmentListener.onClickMusic();
                }
            }
            // Runs after the dispatch, whether or not a listener is set. It passes the clicked
            // layout id, which matches one of the branches in refreshButtons.
            refreshButtons(v.getId());
        }
    };

    /**
     * Sets all three buttons on each call: the one whose layout id is given gets its pressed icon
     * and colour vi, and the other two get their normal icon and c999999. An id that matches no
     * layout changes nothing.
     */
    private void refreshButtons(int id) {
        if (id == R.id.filters_layout) {
            // The filters icon is its own ImageView. The stickers and bubbles icons are drawn as
            // the top compound drawable of their TextViews, which is why those two need a drawable
            // with bounds set.
            mFiltersIconView.setImageResource(R.drawable.icon_video_filter_pressed);
            mFiltersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            Drawable stickersDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.icon_video_stickers_normal);
            stickersDrawable.setBounds(0, 0, stickersDrawable.getIntrinsicWidth(), stickersDrawable.getIntrinsicHeight());//这一步必须要做,否则不会显示.
            mStickersView.setCompoundDrawables(null, stickersDrawable, null, null);
            mStickersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
            Drawable musicDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.icon_video_music_normal);
            musicDrawable.setBounds(0, 0, musicDrawable.getIntrinsicWidth(), musicDrawable.getIntrinsicHeight());//这一步必须要做,否则不会显示.
            mBubblesView.setCompoundDrawables(null, musicDrawable, null, null);
            mBubblesView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
        } else if (id == R.id.stickers_layout) {
            mFiltersIconView.setImageResource(R.drawable.icon_video_filter_normal);
            mFiltersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
            Drawable stickersDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.icon_video_stickers_pressed);
            stickersDrawable.setBounds(0, 0, stickersDrawable.getIntrinsicWidth(), stickersDrawable.getIntrinsicHeight());//这一步必须要做,否则不会显示.
            mStickersView.setCompoundDrawables(null, stickersDrawable, null, null);
            mStickersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            Drawable musicDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.icon_video_music_normal);
            musicDrawable.setBounds(0, 0, musicDrawable.getIntrinsicWidth(), musicDrawable.getIntrinsicHeight());//这一步必须要做,否则不会显示.
            mBubblesView.setCompoundDrawables(null, musicDrawable, null, null);
            mBubblesView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
        } else if (id == R.id.bubbles_layout) {
            mFiltersIconView.setImageResource(R.drawable.icon_video_filter_normal);
            mFiltersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
            Drawable stickersDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.icon_video_stickers_normal);
            stickersDrawable.setBounds(0, 0, stickersDrawable.getIntrinsicWidth(), stickersDrawable.getIntrinsicHeight());//这一步必须要做,否则不会显示.
            mStickersView.setCompoundDrawables(null, stickersDrawable, null, null);
            mStickersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
            Drawable musicDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.icon_video_music_pressed);
            musicDrawable.setBounds(0, 0, musicDrawable.getIntrinsicWidth(), musicDrawable.getIntrinsicHeight());//这一步必须要做,否则不会显示.
            mBubblesView.setCompoundDrawables(null, musicDrawable, null, null);
            mBubblesView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setPrettifyToolsFragmentListener(PrettifyToolsFragmentListener prettifyToolsFragmentListener) {
        mPrettifyToolsFragmentListener = prettifyToolsFragmentListener;
    }

    /**
     * Starts the slide-in only when the bar is hidden. mIsShow is set at once, not at the end of
     * the animation, so a hide() during the slide still works.
     */
    public void show() {
        if (!mIsShow) {
            mIsShow = true;
            mSlideInAnim.start();
        }
    }

    /**
     * Starts the slide-out only when the bar is shown. Like show(), it flips mIsShow before the
     * animation runs.
     */
    public void hide() {
        if (mIsShow) {
            mIsShow = false;
            mSlideOutAnim.start();
        }
    }

    /**
     * Implemented by the host to open the matching editing panel. Each method is called once per
     * click on its layout.
     */
    public interface PrettifyToolsFragmentListener {
        void onClickFilters();

        void onClickStickers();

        void onClickMusic();
    }

    /**
     * Does nothing before the view is created, because the flag view is null then. The flag is
     * visible exactly when the store returns true for the current login account.
     */
    public void setStickersFlag() {
        if (mStickersFlag != null) {
            mStickersFlag.setVisibility(RedDotMsgPreferencesStore.getDynamicStickersIsShowed(getLoginAccount()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Same pattern as setStickersFlag, but for the music button's flag and the background-music
     * value in the store.
     */
    public void setMusicFlag() {
        if (mBubblesFlag != null) {
            mBubblesFlag.setVisibility(RedDotMsgPreferencesStore.getBgMusicIsShowed(getLoginAccount()) ? View.VISIBLE : View.GONE);
        }
    }

}

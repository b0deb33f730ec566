/*
 * Tool strip for prettifying a photo with four tabs (filters, stickers, bubbles, tags) that
 * forwards the chosen tab to a host listener and highlights it. Each tab's layout is the click
 * target; after the host is told, refreshButtons repaints all four icons and labels so only the
 * clicked tab shows its pressed icon and highlight color. A red-dot style marker on the stickers
 * tab is shown or hidden from a per-account preference. The whole strip can slide down out of view
 * and back up with two animators built when the view is created, while mIsShow keeps repeated show
 * or hide calls from replaying an animation.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

public class PrettifyToolsFragment extends PetstarFragment {

    /**
     * Host callbacks, one per tab; each is skipped while no listener has been registered.
     */
    public interface PrettifyToolsFragmentListener {
        void onClickFilters();

        void onClickStickers();

        void onClickBubbles();

        void onClickTags();
    }

    private ImageView mFiltersIconView;
    private TextView mFiltersView;

    private ImageView mBubblesIconView;
    private TextView mBubblesView;

    private ImageView mTagsIconView;
    private TextView mTagsView;

    private TextView mStickersView;

    private PrettifyToolsFragmentListener mPrettifyToolsFragmentListener;

    /**
     * Starts true because the strip is laid out on screen at translationY 0; show and hide flip it
     * so each animation runs only on a real state change.
     */
    private boolean mIsShow = true;

    /**
     * Marker on the stickers tab whose visibility is driven by setStickersFlag.
     */
    private ImageView mStickersFlag;

    public static PrettifyToolsFragment newInstance() {
        PrettifyToolsFragment fragment = new PrettifyToolsFragment();
        return fragment;
    }

    /**
     * Both animators are created in onSafeViewCreated, so show and hide can only be called after
     * the view exists.
     */
    private ObjectAnimator mSlideInAnim;
    private ObjectAnimator mSlideOutAnim;

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prettify_high_tools, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // The four layouts receive clicks, while the icon and text views found below are only
        // repainted by refreshButtons.
        View filters = view.findViewById(R.id.filters_layout);
        View stickers = view.findViewById(R.id.stickers_layout);
        View bubbles = view.findViewById(R.id.bubbles_layout);
        View tags = view.findViewById(R.id.tags_layout);

        mFiltersIconView = (ImageView) view.findViewById(R.id.filters_icon);
        mBubblesIconView = (ImageView) view.findViewById(R.id.bubbles_icon);
        mTagsIconView = (ImageView) view.findViewById(R.id.tags_icon);
        mStickersFlag = (ImageView) view.findViewById(R.id.stickers_flag);

        mFiltersView = (TextView) view.findViewById(R.id.filters);
        mStickersView = (TextView) view.findViewById(R.id.stickers);
        mBubblesView = (TextView) view.findViewById(R.id.bubbles);
        mTagsView = (TextView) view.findViewById(R.id.tags);

        filters.setOnClickListener(mOnClickListener);
        stickers.setOnClickListener(mOnClickListener);
        bubbles.setOnClickListener(mOnClickListener);
        tags.setOnClickListener(mOnClickListener);

        refreshButtons(R.id.filters);
        setStickersFlag();

        // Slide-out moves the root view from its resting position to 200 dp below it, taking the
        // strip off the bottom; the dp value is converted to pixels for the current screen
        // density.
        mSlideOutAnim = ObjectAnimator.ofFloat(view, "translationY",
                new float[] { 0, ScreenUtils.dp2px(getContext(), 200) });
        mSlideOutAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        // Slide-in is the exact reverse, 200 dp back to 0, so the two animators chain cleanly with
        // either one running first.
        mSlideInAnim = ObjectAnimator.ofFloat(view, "translationY",
                new float[] { ScreenUtils.dp2px(getContext(), 200), 0 });
        mSlideInAnim.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onSafeClick(View v) {
            // Branches on the layout id; an id outside the four layouts calls nothing.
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
                    mPrettifyToolsFragmentListener.onClickBubbles();
                }
            } else if (v.getId() == R.id.tags_layout) {
                if (mPrettifyToolsFragmentListener != null) {
                    mPrettifyToolsFragmentListener.onClickTags();
                }
            }
            // Runs after the host callback and even with no listener set, so the highlight always
            // follows the last clicked tab.
            refreshButtons(v.getId());
        }

    };

    /**
     * Takes a tab layout id and repaints all four tabs: the matching tab gets its pressed icon and
     * the vi color, the other three get normal icons and c999999. For example bubbles_layout sets
     * icon_bubbles_pressed and vi on bubbles, and normal icons with c999999 on filters, stickers
     * and tags. An id matching no layout leaves every view unchanged.
     */
    private void refreshButtons(int id) {
        if (id == R.id.filters_layout) {
            mFiltersIconView.setImageResource(R.drawable.icon_filters_pressed);
            mFiltersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));

            // The stickers tab has no separate ImageView; its icon is the top compound drawable of
            // its TextView, so it is swapped as a drawable instead of an image resource.
            Drawable stickerDrawable
                    = ContextCompat.getDrawable(BaseApplication.app, R.drawable.icon_stickers_normal);
            // setCompoundDrawables uses the drawable's current bounds, so bounds are set to the
            // intrinsic size first or the icon would not be drawn at its proper size.
            stickerDrawable.setBounds(0, 0, stickerDrawable.getIntrinsicWidth(), stickerDrawable.getIntrinsicHeight());
            mStickersView.setCompoundDrawables(null, stickerDrawable, null, null);
            mStickersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

            mBubblesIconView.setImageResource(R.drawable.icon_bubbles_normal);
            mBubblesView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

            mTagsIconView.setImageResource(R.drawable.icon_tags_normal);
            mTagsView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
        } else if (id == R.id.stickers_layout) {
            mFiltersIconView.setImageResource(R.drawable.icon_filters_normal);
            mFiltersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

            Drawable stickerDrawable
                    = ContextCompat.getDrawable(BaseApplication.app, R.drawable.icon_stickers_pressed);
            stickerDrawable.setBounds(0, 0, stickerDrawable.getIntrinsicWidth(), stickerDrawable.getIntrinsicHeight());
            mStickersView.setCompoundDrawables(null, stickerDrawable, null, null);
            mStickersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));

            mBubblesIconView.setImageResource(R.drawable.icon_bubbles_normal);
            mBubblesView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

            mTagsIconView.setImageResource(R.drawable.icon_tags_normal);
            mTagsView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
        } else if (id == R.id.bubbles_layout) {
            mFiltersIconView.setImageResource(R.drawable.icon_filters_normal);
            mFiltersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

            Drawable stickerDrawable
                    = ContextCompat.getDrawable(BaseApplication.app, R.drawable.icon_stickers_normal);
            stickerDrawable.setBounds(0, 0, stickerDrawable.getIntrinsicWidth(), stickerDrawable.getIntrinsicHeight());
            mStickersView.setCompoundDrawables(null, stickerDrawable, null, null);
            mStickersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

            mBubblesIconView.setImageResource(R.drawable.icon_bubbles_pressed);
            mBubblesView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));

            mTagsIconView.setImageResource(R.drawable.icon_tags_normal);
            mTagsView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
        } else if (id == R.id.tags_layout) {
            mFiltersIconView.setImageResource(R.drawable.icon_filters_normal);
            mFiltersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

            Drawable stickerDrawable
                    = ContextCompat.getDrawable(BaseApplication.app, R.drawable.icon_stickers_normal);
            stickerDrawable.setBounds(0, 0, stickerDrawable.getIntrinsicWidth(), stickerDrawable.getIntrinsicHeight());
            mStickersView.setCompoundDrawables(null, stickerDrawable, null, null);
            mStickersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

            mBubblesIconView.setImageResource(R.drawable.icon_bubbles_normal);
            mBubblesView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

            mTagsIconView.setImageResource(R.drawable.icon_tags_pressed);
            mTagsView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
        }
    }

    /**
     * Reads the flag for the logged-in account: true makes the marker VISIBLE, false makes it
     * GONE. Before the view is created the marker is null and the call does nothing, which is why
     * onSafeViewCreated calls it again.
     */
    public void setStickersFlag() {
        if (mStickersFlag != null) {
            if ((RedDotMsgPreferencesStore.getStaticStickersIsShowed(getLoginAccount()))) {
                mStickersFlag.setVisibility(View.VISIBLE);
            } else {
                mStickersFlag.setVisibility(View.GONE);
            }
        }
    }

    public void setPrettifyToolsFragmentListener(PrettifyToolsFragmentListener prettifyToolsFragmentListener) {
        this.mPrettifyToolsFragmentListener = prettifyToolsFragmentListener;
    }

    /**
     * No-op when already shown; otherwise runs the slide-in from 200 dp below back to 0.
     */
    public void show() {
        if (!mIsShow) {
            mIsShow = true;
            mSlideInAnim.start();
        }
    }

    /**
     * No-op when already hidden; otherwise runs the slide-out down by 200 dp. The flag is flipped
     * before the animation starts, so a show call during the slide-out starts the slide-in
     * straight away.
     */
    public void hide() {
        if (mIsShow) {
            mIsShow = false;
            mSlideOutAnim.start();
        }
    }
}

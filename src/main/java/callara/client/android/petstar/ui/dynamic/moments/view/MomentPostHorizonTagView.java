/*
 * Shows a horizontally scrolling row of tag chips, with one selected tag and a right-pointing
 * arrow hint that animates in or out. setup fills the adapter. choiceItem or a tap on a chip
 * changes mTagType, the selection that adapter items compare against, then scrolls the chosen chip
 * into view and decides whether the arrow should show. Scroll events use the same width estimate
 * to drive the arrow. Touches, taps and data updates are reported to an optional
 * OnClickTagListener, and release detaches the scroll listener and frees adapter resources.
 */
package callara.client.android.petstar.ui.dynamic.moments.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.library.bean.TagBean;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.anim.AnimatorUtil;
import callara.client.android.petstar.ui.dynamic.moments.adapteritem.MomentPostTagItem;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public class MomentPostHorizonTagView extends RelativeLayout {

    private LayoutInflater mLayoutInflater;
    private RecyclerView mRecyclerView;
    private TagAdapter mTagAdapter;
    private OnClickTagListener mOnClickTagListener;
    private Controller mGetTagController;
    private ControllerUtils mControllerUtils;
    /**
     * Tag id of the selected chip; an item renders as selected when its tagId equals this value.
     * It starts at 0, so a tag whose id is 0 shows as selected before any choice is made.
     */
    private int mTagType = 0;
    private ImageView mArrorImg;
    /**
     * Cached estimate of the total width of all chips; once it is positive, canScrollHorizontally
     * reuses it instead of measuring again.
     */
    private int mRecyclerViewAllChildWidth = 0;

    /**
     * Arrow hide and show animators, built lazily on first use; leftInAnim and rightOutAnim each
     * cancel the other's animator first.
     */
    private ObjectAnimator mRightOutAnim;
    private ObjectAnimator mLefInAnim;

    /**
     * Constructors that take a LayoutInflater use it for inflation; the others leave it null, and
     * initView falls back to the context's inflater.
     */
    public MomentPostHorizonTagView(Context context, LayoutInflater inflater) {
        super(context);
        mLayoutInflater = inflater;
        initView();
    }

    public MomentPostHorizonTagView(Context context) {
        super(context);
        initView();
    }

    public MomentPostHorizonTagView(Context context, AttributeSet attrs, LayoutInflater inflater) {
        super(context, attrs);
        mLayoutInflater = inflater;
        initView();
    }

    public MomentPostHorizonTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MomentPostHorizonTagView(Context context, AttributeSet attrs,
            int defStyleAttr, LayoutInflater inflater) {
        super(context, attrs, defStyleAttr);
        mLayoutInflater = inflater;
        initView();
    }

    /**
     * Inflates the layout into this view and applies the skinned arrow drawable when the skin
     * provides one. It then sets up the RecyclerView as a horizontal list with an initially empty
     * adapter, a touch listener and the scroll listener.
     */
    private void initView() {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(getContext());
        }
        View rootView = mLayoutInflater.inflate(R.layout.layout_horizon_tag, this);

        mArrorImg = (ImageView) findViewById(R.id.img_arror);
        Drawable arrorDraw = SkinManager.getInstance().getDrawableByName("skin_arror_right_blue");
        if (arrorDraw != null) {
            mArrorImg.setImageDrawable(arrorDraw);
        }
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.horizontal_view);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL,
                false);
        mRecyclerView.setLayoutManager(layoutManager);
        mTagAdapter = new TagAdapter(null);
        mRecyclerView.setAdapter(mTagAdapter);

        // Asks ancestor views not to intercept touch events on the list.
        mRecyclerView.requestDisallowInterceptTouchEvent(true);
        // Reports press state to the listener: true on down or move, false on up or cancel.
        // Returning false leaves the event to the RecyclerView, so scrolling and item taps still
        // work.
        mRecyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event == null) {
                    return false;
                }
                int action = MotionEventCompat.getActionMasked(event);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (mOnClickTagListener != null) {
                            mOnClickTagListener.onTouchView(true);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (mOnClickTagListener != null) {
                            mOnClickTagListener.onTouchView(false);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        mRecyclerView.addOnScrollListener(mOnScrollListener);
    }

    /**
     * Estimates whether the chips are wider than the screen by multiplying the first laid-out
     * child's decorated width by the item count, which treats all chips as equally wide. For
     * example, 6 chips of 150 px give 900, which exceeds a 720 px screen, so the result is true.
     * With no child laid out the width is 0 and the result is false.
     */
    private boolean canScrollHorizontally() {

        if (mRecyclerView == null || mTagAdapter == null || mTagAdapter.isDataEmpty()) {
            return false;
        }
        try {
            int screenWidth = ScreenUtils.getScreenWidth(getContext());
            if (mRecyclerViewAllChildWidth > 0) {
                return mRecyclerViewAllChildWidth > screenWidth;
            }

            View view = mRecyclerView.getLayoutManager().getChildAt(0);
            int childWidth = 0;
            if (view != null) {
                childWidth = mRecyclerView.getLayoutManager().getDecoratedMeasuredWidth(view);
                LogUtils.e("CAN SCROOL HORIZONTALLY  childWidth : " + childWidth);
            }

            mRecyclerViewAllChildWidth = childWidth * mTagAdapter.getDataCount();
            LogUtils.e("CAN SCROOL HORIZONTALLY : " + mRecyclerViewAllChildWidth);
            return mRecyclerViewAllChildWidth > screenWidth;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRecyclerViewAllChildWidth > ScreenUtils.getScreenWidth(getContext());
    }

    /**
     * Keeps the arrow in step with scrolling. It hides the arrow outright when the chips fit the
     * screen, slides it back in when scrolling settles before the last item, and animates it out
     * when the user scrolls toward later items.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (!canScrollHorizontally()) {
                mArrorImg.setVisibility(View.GONE);
                return;
            }
            final int lastItem = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findLastCompletelyVisibleItemPosition();
            LogUtils.e("horizonTagView : " + lastItem);
            // The arrow slides in only while the last item is not fully visible.
            // findLastCompletelyVisibleItemPosition returns -1 when no item is fully visible, and
            // that case also passes this check.
            if ((lastItem < mTagAdapter.getDataCount() - 1)) {
                leftInAnim();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (!canScrollHorizontally()) {
                mArrorImg.setVisibility(View.GONE);
                return;
            }
            // A dx above 2 px means the content moved toward later items, so the hint is animated
            // out; smaller movements are ignored.
            if (mArrorImg.getVisibility() == View.VISIBLE) {
                if (dx > 2) {
                    rightOutAnim();
                }
            }
        }
    };

    /**
     * Makes the arrow visible and handles the slide-in animator. The first call only creates it
     * through AnimatorUtil; later calls start it unless it is already running.
     */
    private void leftInAnim() {
        if (mRightOutAnim != null) {
            mRightOutAnim.cancel();
        }
        mArrorImg.setVisibility(View.VISIBLE);
        if (mLefInAnim == null) {
            mLefInAnim = AnimatorUtil.getLeftInAnimator(mArrorImg);
        } else if (!mLefInAnim.isRunning()) {
            mLefInAnim.start();
        }
    }

    /**
     * Mirror of leftInAnim for hiding the arrow; it does not change the arrow's visibility here.
     */
    private void rightOutAnim() {
        if (mLefInAnim != null) {
            mLefInAnim.cancel();
        }
        if (mRightOutAnim == null) {
            mRightOutAnim = AnimatorUtil.getRightOutAnimator(mArrorImg);
        } else if (!mRightOutAnim.isRunning()) {
            mRightOutAnim.start();
        }
    }

    /**
     * Callbacks to the host for a chip being selected, the list being touched or released, and new
     * data being set by setup.
     */
    public interface OnClickTagListener {
        void onClickItem(int index, TagBean tagBean);
        void onTouchView(boolean isTouched);
        void onUpdateDate();
    }

    public void onCheckData(boolean isAttach) {
        mTagAdapter.isDataEmpty();
    }

    public void release() {
        if (mTagAdapter != null) {
            mTagAdapter.release();
        }
        if (mControllerUtils != null) {
            mControllerUtils.clearAllControllerListener();
            mControllerUtils = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mOnScrollListener);
        }
    }

    /**
     * Items highlight the chip matching mTagType. Tapping a different chip updates the selection,
     * redraws all items, scrolls, notifies the listener and recomputes the arrow.
     */
    private class TagAdapter extends CommonRcvAdapter<TagBean> {
        protected TagAdapter(List<TagBean> data) {
            super(data);
        }
        @Override
        public AdapterItem<TagBean> onCreateItem(int viewType) {
            return new MomentPostTagItem() {
                @Override
                public void onUpdateViews(TagBean data, int index) {
                    super.onUpdateViews(data, index);
                    tvTag.setSelected(data.tagId == mTagType);
                }

                @Override
                public void onClickItem(TagBean data, int index) {
                    super.onClickItem(data, index);
                    // Tapping the chip that is already selected does nothing, so the listener
                    // fires only when the selection changes.
                    if (data != null && mTagType != data.tagId) {
                        mTagType = data.tagId;
                        TagAdapter.this.notifyDataSetChanged();
                        scrollToSelPosition(index);
                        if (mOnClickTagListener != null) {
                            mOnClickTagListener.onClickItem(index, data);
                        }
                        if (canScrollHorizontally()) {
                            // The arrow shows while the selection is before the last two items.
                            // For example, with 8 tags, indices 0 to 5 show it and indices 6 or 7
                            // hide it.
                            if (index < mTagAdapter.getDataCount() - 2) {
                                if (mArrorImg.getVisibility() == View.GONE) {
                                    leftInAnim();
                                }
                            } else {
                                if (mArrorImg.getVisibility() == View.VISIBLE) {
                                    rightOutAnim();
                                }
                            }
                        }
                    }
                }

            };
        }
    }

    /**
     * Re-attaching the same adapter makes the RecyclerView rebind every item, and the arrow
     * drawable is fetched again from the current skin.
     */
    public void resetView() {
        mRecyclerView.setAdapter(mTagAdapter);
        if (mArrorImg != null) {
            Drawable arrorDraw = SkinManager.getInstance().getDrawableByName("skin_arror_right_blue");
            if (arrorDraw != null) {
                mArrorImg.setImageDrawable(arrorDraw);
            }
        }
    }

    /**
     * Selects a tag by id, as a tap would, but without notifying the listener. The loop keeps the
     * last matching index; with no match, index stays 0 and the list scrolls to the start.
     */
    public void choiceItem(int tagType) {

        mTagType = tagType;
        mTagAdapter.notifyDataSetChanged();
        int index = 0;
        List<TagBean> datas = mTagAdapter.getData();
        for (int i = 0; i < datas.size(); i++) {
            TagBean tagBean = datas.get(i);
            if (tagBean.tagId == tagType) {
                index = i;
            }
        }
        scrollToSelPosition(index);
        if (canScrollHorizontally()) {
            if (index < mTagAdapter.getDataCount() - 2) {
                if (mArrorImg.getVisibility() == View.GONE) {
                    leftInAnim();
                }
            } else {
                if (mArrorImg.getVisibility() == View.VISIBLE) {
                    rightOutAnim();
                }
            }
        }
    }

    /**
     * scrollToPosition only brings the target item into view, so aiming one past the selection, on
     * the side it lies toward, leaves a neighbor visible too.
     */
    private void scrollToSelPosition(int index) {
        // 非首尾项时多滚动一位，让选中项露出相邻项
        if (index != 0 && index != mTagAdapter.getDataCount() - 1) {
            LinearLayoutManager layoutManager = (LinearLayoutManager)mRecyclerView.getLayoutManager();
            int first = layoutManager.findFirstCompletelyVisibleItemPosition();
            int last = layoutManager.findLastCompletelyVisibleItemPosition();
            // The midpoint of the fully visible range picks the side. With first 2 and last 5 the
            // midpoint is 3, so index 4 scrolls to 5 and index 3 scrolls to 2.
            index = index > (first + last) / 2 ? (index + 1) : (index - 1);
        }
        mRecyclerView.getLayoutManager().scrollToPosition(index);
    }

    /**
     * Null or empty lists are ignored and the current tags are kept. Otherwise the arrow is shown
     * at once, and the next scroll callback hides it if the chips fit the screen.
     */
    public void setup(List<TagBean> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }

        mTagAdapter.setData(datas);

        mArrorImg.setVisibility(View.VISIBLE);
        if (mOnClickTagListener != null) {
            mOnClickTagListener.onUpdateDate();
        }
    }

    public void setOnClickTagListener(OnClickTagListener listener) {
        mOnClickTagListener = listener;
    }
}

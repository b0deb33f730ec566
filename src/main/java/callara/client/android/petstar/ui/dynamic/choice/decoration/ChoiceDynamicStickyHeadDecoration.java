/*
 * Draws a ChoiceDynamicTitleView pinned over the top of a RecyclerView, filled from the first
 * child whenever that child's Epoxy model carries a DynamicBean. The header is never added to the
 * view tree: onDrawOver binds, measures and lays it out by hand, then paints it onto the canvas.
 * It is pushed up when the first child is an info row scrolling away. Because a drawn view gets no
 * touches, a GestureDetector on item touches turns single taps inside the drawn area into
 * performClick calls on the matching header child. Those header clicks reach subclasses through
 * abstract methods, together with the bean currently shown.
 */
package callara.client.android.petstar.ui.dynamic.choice.decoration;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicSampleVideoModel;
import callara.client.android.petstar.ui.dynamic.article.adaptermodel.ArticleModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceDynamicInfoModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceDynamicTitleModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceMoreImageModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceSingleImageModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceThreeImageModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceTwoImageModel;
import callara.client.android.petstar.ui.dynamic.choice.view.ChoiceDynamicTitleView;
import callara.client.android.uilibrary.epoxy.IYCModel;

/**
 * Needs registering as both item decoration and item touch listener on the RecyclerView given to
 * the constructor, since tap handling reads mShowStickerView and mOffset set while drawing.
 */
public abstract class ChoiceDynamicStickyHeadDecoration extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    private RecyclerView mRecyclerView;
    private ChoiceDynamicTitleView mStickerView;
    private GestureDetector mTapDetector;
    /**
     * Bean currently bound to the header; null forces a fresh setUp on the next draw.
     */
    private DynamicBean mCurrentDynamicBean;
    /**
     * Recomputed on every draw; when false, taps fall through to the list.
     */
    private boolean mShowStickerView;
    /**
     * Vertical shift of the last drawn header, zero or negative; taps subtract it to map list y
     * into header coordinates.
     */
    private int mOffset;
    /**
     * Set by onSkinChange and cleared by the next draw, after it rebinds the header.
     */
    private boolean isChangeTheme = false;

    public ChoiceDynamicStickyHeadDecoration(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mTapDetector = new GestureDetector(recyclerView.getContext(), new SingleTapDetector());
        mStickerView = new ChoiceDynamicTitleView(recyclerView.getContext());
        // MATCH_PARENT width and WRAP_CONTENT height become an exact list width and the header's
        // natural height in measureStickerView.
        mStickerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ));
        // Each header click is forwarded with mCurrentDynamicBean as read at click time, so it
        // names the bean last drawn; the topic link passes its own arguments through instead.
        mStickerView.setShareTitleClickListener(new ChoiceDynamicTitleView.OnShareTitleViewListener() {
            @Override
            public void onClickShareTitle() {
                ChoiceDynamicStickyHeadDecoration.this.onClickShareTitle(mCurrentDynamicBean);
            }

            @Override
            public void onClickUser() {
                ChoiceDynamicStickyHeadDecoration.this.onClickUser(mCurrentDynamicBean);
            }

            @Override
            public void onClickPet() {
                ChoiceDynamicStickyHeadDecoration.this.onClickPet(mCurrentDynamicBean);
            }

            @Override
            public void onClickAttention() {
                ChoiceDynamicStickyHeadDecoration.this.onClickAttention(mCurrentDynamicBean);
            }

            @Override
            public void onClickTopicLink(DynamicBean dynamicBean, TopicBean topicBean) {
                ChoiceDynamicStickyHeadDecoration.this.onClickTopicLink(dynamicBean, topicBean);

            }
        });
    }

    public abstract void onClickShareTitle(DynamicBean dynamicBean) ;

    public abstract void onClickUser(DynamicBean dynamicBean);

    public abstract void onClickPet(DynamicBean dynamicBean);

    public abstract void onClickAttention(DynamicBean dynamicBean);

    public abstract void onClickTopicLink(DynamicBean dynamicBean, TopicBean topicBean);

    /**
     * Runs after the children are drawn, so the header paints over them. The header is rebound and
     * remeasured only when no bean is cached, the theme changed, or the first child's bean id
     * differs; otherwise only the offset is recomputed each frame.
     */
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        DynamicBean firstDynamicBean = getFirstIYCModel(parent);
        mShowStickerView = firstDynamicBean != null;

        if (mShowStickerView) {
            if (mCurrentDynamicBean == null || isChangeTheme || firstDynamicBean.getId() != mCurrentDynamicBean.getId()) {
                mCurrentDynamicBean = firstDynamicBean;
                mStickerView.setUp(firstDynamicBean, false);
                measureStickerView(parent);
                if (isChangeTheme) {
                    isChangeTheme = false;
                }
            }
            // Save and restore keep the translation from affecting later drawing on the same
            // canvas.
            c.save();
            mOffset = getStickyOffset(parent);
            c.translate(0, mOffset);
            mStickerView.draw(c);
            c.restore();
        }
    }

    /**
     * Clearing the cached bean makes the next draw rebind even when the first child's id is
     * unchanged; invalidateItemDecorations schedules that draw.
     */
    public void invalidate() {
        mCurrentDynamicBean = null;
        mRecyclerView.invalidateItemDecorations();
    }

    /**
     * The header has no parent, so it is measured and laid out here: exact list width and
     * unbounded height, so WRAP_CONTENT yields its natural height. Layout at 0,0 gives getHeight a
     * real value for the offset and tap checks.
     */
    private void measureStickerView(RecyclerView recyclerView) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), View.MeasureSpec.UNSPECIFIED);
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, 0, mStickerView.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, 0, mStickerView.getLayoutParams().height);
        mStickerView.measure(childWidthSpec, childHeightSpec);
        mStickerView.layout(0, 0, mStickerView.getMeasuredWidth(), mStickerView.getMeasuredHeight());
        mStickerView.requestLayout();
    }

    /**
     * Looks only at the RecyclerView's first child. Title and info models are cast straight to
     * DynamicBean, while the image, article and video models are type-checked first because their
     * data may be another type. Any other model returns null, which hides the header.
     */
    private DynamicBean getFirstIYCModel(RecyclerView parent) {
        if (parent.getChildCount() > 0) {
            View view = parent.getChildAt(0);
            if (view != null ) {
                RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
                if (holder != null && holder instanceof EpoxyViewHolder) {
                    EpoxyModel model = ((EpoxyViewHolder) holder).getModel();
                    if (model != null) {
                        if (model instanceof ChoiceDynamicTitleModel || model instanceof ChoiceDynamicInfoModel) {
                            return (DynamicBean) ((IYCModel)model).getData();
                        } else if (model instanceof ArticleModel || model instanceof DynamicSampleVideoModel
                                || model instanceof ChoiceSingleImageModel || model instanceof ChoiceTwoImageModel
                                || model instanceof ChoiceThreeImageModel || model instanceof ChoiceMoreImageModel) {
                            if (((IYCModel)model).getData() instanceof DynamicBean) {
                                return (DynamicBean) ((IYCModel)model).getData();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Moves the header only while the first child is an info row whose bottom is above the
     * header's height. Example: a 120 px header and a row bottom at 80 give -40, so the header
     * spans -40 to 80 and its bottom follows the row. A bottom of 120 or more gives 0.
     */
    private int getStickyOffset(RecyclerView parent) {
        if (parent.getChildCount() > 0 && parent.getChildCount() > 0) {
            View view = parent.getChildAt(0);
            if (view != null ) {
                RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
                if (holder != null && holder instanceof EpoxyViewHolder) {
                    EpoxyModel model = ((EpoxyViewHolder) holder).getModel();
                    if (model != null && model instanceof ChoiceDynamicInfoModel) {
                        int top = holder.itemView.getBottom();
                        if (top < mStickerView.getHeight()) {
                            return top - mStickerView.getHeight();
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Returns true on the lift of a tap inside the header, because onSingleTapUp returns true
     * there, which takes the gesture from the RecyclerView. Other events pass through.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return mTapDetector.onTouchEvent(e);
    }

    /**
     * Example: offset -40 and a 120 px header accept taps with y below 80.
     */
    private boolean inStickyArea(MotionEvent ev) {
        float y = ev.getY();
        return mShowStickerView && (y < (mOffset + mStickerView.getHeight()));
    }

    /**
     * Left empty because the click is already performed while intercepting.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent ev){
            // Returns true for any tap in the header area, even when no clickable child was hit,
            // so the tap never reaches the item beneath; the click sound plays only when a view
            // was clicked.
            if (inStickyArea(ev)) {
                float[] point = new float[]{ev.getX(), ev.getY() - mOffset};
                // The header's draw offset is subtracted from the point before the search into
                // the header.
                boolean doBreak = dispatchTouchEvent(point, mStickerView);
                if (doBreak) {
                    mRecyclerView.playSoundEffect(SoundEffectConstants.CLICK);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        /**
         * Subtracts the view's left and top, moving a point from its parent's coordinates into its
         * own.
         */
        public float[] getHeaderPoint(View child, float[] point) {
            float[] result = new float[2];
            result[0] = point[0] - child.getLeft();
            result[1] = point[1] - child.getTop();
            return result;
        }

        private boolean isViewGroup(View child) {
            return child instanceof ViewGroup;
        }

        /**
         * Searches depth first: plain children of this group, then child groups recursively, then
         * the group itself, stopping at the first clickable hit. On entry the point is in the
         * coordinates of the group's own parent and is shifted into the group's coordinates before
         * children are tested. At the top call the two frames match because the header is laid out
         * at 0,0.
         */
        private boolean dispatchTouchEvent(float[] point, ViewGroup parent) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (!isViewGroup(child)) {
                    if (handleEvent(getHeaderPoint(parent, point), child)) {
                        return true;
                    }
                }
            }

            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (isViewGroup(child)) {
                    if (dispatchTouchEvent(getHeaderPoint(parent, point), (ViewGroup) child)) {
                        return true;
                    }
                }
            }

            // Reached only when no child took the tap, so an inner clickable view wins over a
            // clickable container.
            if (handleEvent(point, parent)) {
                return true;
            }

            return false;
        }

        /**
         * Horizontal bounds are strict, but the vertical range widens by 16 px on each side: a
         * view from 10 to 40 accepts y above -6 and below 56. A hit on a view that is not
         * clickable lets the search continue.
         */
        private boolean handleEvent(float[] pt, View child) {
            if (pt[0] > child.getLeft() && pt[0] < child.getRight() && pt[1] < (child.getBottom() + 16) && pt[1] > (child.getTop() - 16) ) {
                if (child.isClickable()) {
                    child.performClick();
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * Only sets the flag; the rebind happens on the next onDrawOver, which this method does not
     * schedule.
     */
    public void onSkinChange() {
        isChangeTheme = true;
    }
}

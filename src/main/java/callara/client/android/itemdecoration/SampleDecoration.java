/*
 * Spacing decoration for linear and grid lists: getItemOffsets splits a horizontal space among the
 * columns and adds a vertical space under each item, and onDraw optionally paints those gaps in a
 * color resource. Both take the column as adapter position modulo span count and skip items with
 * an unknown position or a view type filtered out by afterViewType. The indulge flag decides
 * whether the outer left and right edges get space and paint; needFirstLine also adds the vertical
 * space above the first row.
 */
package callara.client.android.itemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class SampleDecoration extends RecyclerView.ItemDecoration {
    private int mVerticalSpace;
    private int mHorizontalSpace;
    /**
     * Color resource id; 0 turns painting off while spacing stays.
     */
    private int mColorResId;
    private boolean mIndulge;
    private boolean mIsNeedFirstLine = false;
    private Rect mRect;
    private Paint mPaint;
    /**
     * View types that get spacing; null means every type.
     */
    private int[] mViewTypes;

    public SampleDecoration(int space) {
        this(space, space, 0, false, false);
    }

    public SampleDecoration(int vSpace, int hSpace) {
        this(vSpace, hSpace, 0, false, false);
    }

    public SampleDecoration(int vSpace, int hSpace, boolean indulge, boolean isNeedFirstLine) {
        this(vSpace, hSpace, 0, indulge, isNeedFirstLine);
    }

    public SampleDecoration(int vSpace, int hSpace, int colorResId) {
        this(vSpace, hSpace, colorResId, false, false);
    }

    public SampleDecoration(int vSpace, int hSpace, int colorResId, boolean indulge, boolean isNeedFirstLine) {
        mVerticalSpace = vSpace;
        mHorizontalSpace = hSpace;
        mColorResId = colorResId;
        mIndulge = indulge;
        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mIsNeedFirstLine = isNeedFirstLine;
    }

    protected boolean isNeedDecoration(RecyclerView parent, int viewType) {
        if (mViewTypes == null) {
            return true;
        } else {
            for (int t : mViewTypes) {
                if (t == viewType) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Keeps the varargs array as the filter; calling with no arguments gives an empty array, so no
     * item is decorated.
     */
    public SampleDecoration afterViewType(int... viewType) {
        mViewTypes = viewType;
        return this;
    }

    public SampleDecoration needFirstLine() {
        mIsNeedFirstLine = true;
        return this;
    }

    public void setColor(int colorResId) {
        mColorResId = colorResId;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (parent.getChildCount() == 0) {
            return;
        }

        if (mColorResId == 0) {
            return;
        }

        // Resolved on every draw, so setColor takes effect at the next frame.
        refreshPaintColor(parent.getContext());
        int spanCount = getSpanCount(parent);
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = getAdapterViewPosition(parent, child);
            // A negative position means the adapter position is unknown, for example while the
            // item is being removed.
            if (position < 0) {
                continue;
            }

            if (!isNeedDecoration(parent, parent.getLayoutManager().getItemViewType(child))) {
                continue;
            }

            int childRight = position % spanCount;
            // With a span count of 1 every item is column 0, so only this branch runs and no right
            // edge is painted.
            if (childRight == 0) {
                //最左边
                //画左边边缘
                if (isIncludeEdge()) {
                    drawSpaceAtViewLeft(c, child, mRect);
                }
            } else if (childRight == spanCount - 1) {
                //最后一个 画左右两边相邻间隙
                //画右边
                if (isIncludeEdge()) {
                    drawSpaceAtViewRight(c, child, mRect);
                }

                //画左边
                drawSpaceAtViewLeft(c, child, mRect);
            } else {
                //其他的，画左边
                drawSpaceAtViewLeft(c, child, mRect);
            }

            // Every decorated item gets the bottom strip, matching the bottom offset
            // getItemOffsets always sets.
            drawSpaceAtViewBottom(c, child, mRect);
        }
    }

    private void refreshPaintColor(Context context) {
        mPaint.setColor(ContextCompat.getColor(context, mColorResId));
    }

    /**
     * Side strips reach mVerticalSpace below the view so they meet the bottom strip at the corner.
     */
    public void drawSpaceAtViewRight(Canvas c, View view, Rect rect) {
        mRect.left = view.getRight();
        mRect.right = mRect.left + mHorizontalSpace;
        mRect.top = view.getTop();
        mRect.bottom = view.getBottom() + mVerticalSpace;
        c.drawRect(rect, mPaint);
    }

    public void drawSpaceAtViewLeft(Canvas c, View view, Rect rect) {
        mRect.right = view.getLeft();
        mRect.left = mRect.right - mHorizontalSpace;
        mRect.top = view.getTop();
        mRect.bottom = view.getBottom() + mVerticalSpace;
        c.drawRect(rect, mPaint);
    }

    public void drawSpaceAtViewBottom(Canvas c, View view, Rect rect) {
        mRect.left = view.getLeft();
        mRect.right = view.getRight();
        mRect.top = view.getBottom();
        mRect.bottom = mRect.top + mVerticalSpace;
        c.drawRect(rect, mPaint);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = getAdapterViewPosition(parent, view);
        if (position < 0) {
            return;
        }

        if (!isNeedDecoration(parent, parent.getLayoutManager().getItemViewType(view))) {
            return;
        }

        int spanCount = getSpanCount(parent);
        int left;
        int right;
        int childRight = position % spanCount;
        if (mIndulge) {
            //均分
            left = mHorizontalSpace - childRight * mHorizontalSpace / spanCount;
            right = (childRight + 1) * mHorizontalSpace / spanCount;
        } else {
            // Without edges the same numbers give 0/20, 10/10, 20/0: each column loses 20 and each
            // inner gap is still 30.
            left = childRight * mHorizontalSpace / spanCount;
            right = mHorizontalSpace - (childRight + 1) * mHorizontalSpace / spanCount;
        }
        outRect.left = left;
        outRect.right = right;
        //第一排在需要时加上顶部间距
        if (isFirstLine(position, spanCount) && mIsNeedFirstLine) {
            outRect.top = mVerticalSpace;
        }

        outRect.bottom = mVerticalSpace;
    }

    /**
     * Any other layout manager, a LinearLayoutManager included, counts as one column.
     */
    protected int getSpanCount(RecyclerView parent) {
        int count = 1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            count = gridLayoutManager.getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            count = gridLayoutManager.getSpanCount();
        }

        return count;
    }

    /**
     * Overridable so subclasses can supply a different position for the column math.
     */
    protected int getAdapterViewPosition(RecyclerView parent, View childView) {
        return parent.getChildAdapterPosition(childView);
    }

    protected boolean isIncludeEdge() {
        return mIndulge;
    }

    private boolean isFirstLine(int childPosition, int spanCount) {
        return childPosition < spanCount;
    }
}

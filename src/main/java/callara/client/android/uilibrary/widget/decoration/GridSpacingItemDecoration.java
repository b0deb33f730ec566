/*
 * Sets RecyclerView grid item offsets so that each item gets an even share of the gaps, with the
 * outer edges either padded or flush. getItemOffsets derives the column from the adapter position,
 * splits each column gap between the neighbouring items, and adds the row gaps. The side offsets
 * come from spacingVertical and the row offsets come from spacingHorizontal.
 */
package callara.client.android.uilibrary.widget.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格间隔
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacingHorizontal;
    private int spacingVertical;
    private boolean includeEdge;


    /**
     * One value serves as both the column gap and the row gap.
     */
    public GridSpacingItemDecoration(int spanCount, int spacingHorizontal, boolean includeEdge) {
        this.spanCount = spanCount;

        this.spacingHorizontal = spacingHorizontal;
        this.spacingVertical = spacingHorizontal;

        this.includeEdge = includeEdge;
    }

    public GridSpacingItemDecoration(int spanCount, int spacingHorizontal, int spacingVertical, boolean includeEdge) {
        this.spanCount = spanCount;

        this.spacingHorizontal = spacingHorizontal;
        this.spacingVertical = spacingVertical;

        this.includeEdge = includeEdge;
    }

    protected int getSpanCount() {
        return spanCount;
    }

    protected int getSpacingHorizontal() {
        return spacingHorizontal;
    }

    protected int getSpacingVertical() {
        return spacingVertical;
    }

    protected boolean isIncludeEdge() {
        return includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views that have no adapter position get no offsets of their own here, because outRect is
        // left as it was passed in.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Each item is assumed to fill exactly one span; an item spanning more would shift the
        // column computed for later items.
        int column = position % spanCount;
        if (includeEdge) {
            // For example, with spanCount 3 and spacingVertical 30, columns 0, 1 and 2 get left
            // offsets of 30, 20 and 10 and right offsets of 10, 20 and 30. Every item gives up 40,
            // and the outer edges match the inner gaps.
            outRect.left = this.spacingVertical - column * this.spacingVertical / spanCount;
            outRect.right = (column + 1) * this.spacingVertical / spanCount;
            // Only the first row gets a top gap here, while every row gets a bottom gap.
            if (position < spanCount) {
                outRect.top = spacingHorizontal;
            }
            outRect.bottom = spacingHorizontal;
        } else {
            // With the same numbers and no edge padding, the left offsets are 0, 10 and 20 and the
            // right offsets are 20, 10 and 0. Every item gives up 20, and the outer columns sit
            // flush.
            outRect.left = column * this.spacingVertical / spanCount;
            outRect.right = this.spacingVertical - (column + 1) * this.spacingVertical / spanCount;
            // Rows after the first get a top gap, so the gap appears only between rows.
            if (position >= spanCount) {
                outRect.top = spacingHorizontal;
            }
        }
    }
}

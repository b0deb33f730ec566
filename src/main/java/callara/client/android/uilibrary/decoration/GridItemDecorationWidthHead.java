package callara.client.android.uilibrary.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid gaps for a grid whose first item is a full-width header: the header gets no gap, and the
 * cells after it are spaced as a grid of spanCount columns (with outer edges when includeEdge).
 */
public class GridItemDecorationWidthHead extends RecyclerView.ItemDecoration {

    private final int mSpacing;
    private final int mSpanCount;
    private final boolean mIncludeEdge;

    public GridItemDecorationWidthHead(int spacing, int spanCount, boolean includeEdge) {
        mSpacing = spacing;
        mSpanCount = spanCount;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view) - 1;
        if (position < 0) {
            return;
        }
        int column = position % mSpanCount;
        if (mIncludeEdge) {
            outRect.left = mSpacing - column * mSpacing / mSpanCount;
            outRect.right = (column + 1) * mSpacing / mSpanCount;
            if (position < mSpanCount) {
                outRect.top = mSpacing;
            }
            outRect.bottom = mSpacing;
        } else {
            outRect.left = column * mSpacing / mSpanCount;
            outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;
            if (position >= mSpanCount) {
                outRect.top = mSpacing;
            }
        }
    }
}

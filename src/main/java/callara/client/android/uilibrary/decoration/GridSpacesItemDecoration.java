package callara.client.android.uilibrary.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid of spanCount columns, with no gap at the outer edges.
 * With a color, the gaps are painted.
 */
public class GridSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;
    private final int mSpanCount;
    private final Paint mPaint;

    public GridSpacesItemDecoration(int space, int spanCount) {
        mSpace = space;
        mSpanCount = spanCount;
        mPaint = null;
    }

    public GridSpacesItemDecoration(int space, int spanCount, int color) {
        mSpace = space;
        mSpanCount = spanCount;
        mPaint = new Paint();
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        int column = position % mSpanCount;
        // Each cell gives up the same total width, so the cells stay equally wide.
        outRect.left = column * mSpace / mSpanCount;
        outRect.right = mSpace - (column + 1) * mSpace / mSpanCount;
        outRect.top = position >= mSpanCount ? mSpace : 0;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mPaint == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(child.getRight(), child.getTop() - mSpace, child.getRight() + mSpace, child.getBottom(), mPaint);
            c.drawRect(child.getLeft() - mSpace, child.getTop() - mSpace, child.getRight() + mSpace, child.getTop(), mPaint);
        }
    }
}

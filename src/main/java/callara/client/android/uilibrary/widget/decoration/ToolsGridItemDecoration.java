/*
 * Extends the spacing decoration without edge padding and paints light gray lines into the gaps,
 * drawn over the children after they render. For each attached child, it draws a line below the
 * child unless the child counts as being in the last row, and a line to its right unless the child
 * sits in the rightmost column. Both checks use the child's index among the attached views, not
 * its adapter position. A line is skipped when its gap is zero.
 */
package callara.client.android.uilibrary.widget.decoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ToolsGridItemDecoration extends GridSpacingItemDecoration {
    private Drawable horizontalDrawable;
    private Drawable verticalDrawable;
    /**
     * This is the number of pixels trimmed from the top and bottom of each vertical line, so that
     * the line stops short of the row gaps.
     */
    private int margin;


    public ToolsGridItemDecoration(int spanCount, int spacingHorizontal, int margin) {
        super(spanCount, spacingHorizontal, false);
        horizontalDrawable = new ColorDrawable(Color.LTGRAY);
        verticalDrawable = new ColorDrawable(Color.LTGRAY);
        this.margin = margin;
    }

    public ToolsGridItemDecoration(int spanCount, int spacingHorizontal, int spacingVertical, int margin) {
        super(spanCount, spacingHorizontal, spacingVertical, false);
        horizontalDrawable = new ColorDrawable(Color.LTGRAY);
        verticalDrawable = new ColorDrawable(Color.LTGRAY);
        this.margin = margin;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (!isLastLine(i, childCount) && getSpacingHorizontal() > 0) {
                drawHorizontalDivider(c, i, child, childCount);
            }
            if (!isRightLine(i) && getSpacingVertical() > 0) {
                drawVerticalDivider(c, child);
            }
        }
    }

    private boolean isLastLine(int index, int childCount) {
        // childCount is rounded down to whole rows. With 7 children and spanCount 3 the threshold
        // is 6, so only index 6 counts as the last line. With 6 children the threshold is also 6,
        // and no index reaches it.
        return index >= childCount / getSpanCount() * getSpanCount();
    }

    private boolean isRightLine(int index) {
        // With spanCount 3, indices 2, 5 and 8 are in the rightmost column.
        return (index + 1) % getSpanCount() == 0;
    }

    private void drawHorizontalDivider(Canvas c, int index, View child, int childCount) {
        int left = child.getLeft();
        int top = child.getBottom();
        // Outside the last column, the line is stretched across the column gap so that
        // neighbouring lines meet where the gaps cross.
        int right = isRightLine(index) ? child.getRight() : child.getRight() + getSpacingVertical();
        // The line fills the row gap below the child, which is the top offset the base class gives
        // to the next row.
        int bottom = top + getSpacingHorizontal();
        horizontalDrawable.setBounds(left, top, right, bottom);
        horizontalDrawable.draw(c);
    }

    private void drawVerticalDivider(Canvas c, View child) {
        // The line fills the column gap to the right of the child. That gap is this item's right
        // offset plus the next item's left offset, for example 20 + 10 = 30, which equals
        // spacingVertical.
        int left = child.getRight();
        int right = left + getSpacingVertical();
        int top = child.getTop() + margin;
        int bottom = child.getBottom() - margin;
        verticalDrawable.setBounds(left, top, right, bottom);
        verticalDrawable.draw(c);
    }
}

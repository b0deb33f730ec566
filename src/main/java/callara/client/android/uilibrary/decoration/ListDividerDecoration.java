/*
 * Gives each item except the last an offset equal to the drawable's intrinsic size on its trailing
 * side, then draws the drawable in that gap for each visible child. getItemOffsets and onDraw skip
 * the same positions, so a divider is drawn only where space was reserved. If the resource yields
 * a null drawable, no space is reserved and nothing is drawn.
 */
package callara.client.android.uilibrary.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts a drawable between the items of a linear list: its width apart in a horizontal list, its
 * height apart in a vertical one. Nothing follows the last item.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final int mOrientation;

    public ListDividerDecoration(Context context, int orientation, int drawableResId) {
        mDivider = ContextCompat.getDrawable(context, drawableResId);
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Without an adapter the count is 0, so count - 1 is -1 and every position is skipped.
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // A negative position means the view is not bound to an adapter item. The count - 1 test
        // skips the last item: with 5 items, positions 0 to 3 get a divider and position 4 gets
        // none.
        if (mDivider == null || position < 0 || position >= count - 1) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        } else {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position < 0 || position >= count - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                // In a horizontal list the divider spans the child's height and the drawable's
                // intrinsic width.
                int left = child.getRight() + params.rightMargin;
                mDivider.setBounds(left, child.getTop(), left + mDivider.getIntrinsicWidth(), child.getBottom());
            } else {
                int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(child.getLeft(), top, child.getRight(), top + mDivider.getIntrinsicHeight());
            }
            // One drawable instance is shared by every row, so its bounds are set again before
            // each draw.
            mDivider.draw(c);
        }
    }
}

/*
 * Adds horizontal gaps between the items of a RecyclerView. The first adapter item gets mSpacing
 * on both its left and right, and every later item only on its right. This gives equal gaps
 * between all items plus a gap before the first and after the last.
 */
package callara.client.android.petstar.ui.media.video.preview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDecoration extends RecyclerView.ItemDecoration {
    private int mSpacing;
    private int mColor;

    public HorizontalDecoration(int spacing) {
        this(spacing, 0);
    }

    public HorizontalDecoration(int spacing, int color) {
        mSpacing = spacing;
        mColor = color;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        // Position is -1 (RecyclerView.NO_POSITION) for a view that is not bound to an adapter
        // position. Such views, and a spacing of 0, keep whatever offsets super set.
        if (mSpacing != 0 && position != -1) {
            if (position == 0) {
                outRect.left = mSpacing;
                outRect.right = mSpacing;
            } else {
                outRect.right = mSpacing;
            }
        }
    }
}

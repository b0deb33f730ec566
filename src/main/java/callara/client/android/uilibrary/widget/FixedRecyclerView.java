/*
 * A RecyclerView with item animations turned off and its own upward-scroll check, based on the
 * first child's adapter position and top edge. Both that check and touch handling catch any
 * exception, print it and return false instead of letting it propagate.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FixedRecyclerView extends RecyclerView {
    public FixedRecyclerView(Context context) {
        super(context);
        init();
    }

    public FixedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FixedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // In a layout editor preview, the item animator is left as it is.
        if (isInEditMode()) {
            return;
        }

        setItemAnimator(null);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        try {
            // check if the first item of the list is visible
            boolean b;
            // direction below 1 covers 0 and upward checks. If the first attached child is not
            // adapter item 0, items exist above and the answer is true. Otherwise the answer is
            // true only when its top is above the list's top, so a top of -12 gives true and a top
            // of 0 gives false.
            if (direction < 1 && getChildCount() > 0) {
                View view = getChildAt(0);
                if (getChildAdapterPosition(view) > 0) {
                    return true;
                } else {
                    b = view.getTop() < 0;
                }
            } else {
                // Downward checks, and checks on an empty list, use RecyclerView's own answer.
                return super.canScrollVertically(direction);
            }
            return b;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        try {
            return super.onTouchEvent(e);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Returning false reports the event as not consumed.
            return false;
        }
    }
}

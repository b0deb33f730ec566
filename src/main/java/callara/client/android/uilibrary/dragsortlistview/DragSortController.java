/*
 * Handles one gesture at a time through three fields: mDragFrom and mDragTo for a drag, and
 * mRemoveDown for a pending remove, each -1 when idle. ACTION_DOWN picks the gesture by testing
 * whether the touch lies in the row's drag handle or its remove view. ACTION_MOVE reports a drag
 * each time the finger enters another data row. ACTION_UP either drops or removes, and
 * ACTION_CANCEL clears the state without reporting. Positions come from
 * DragSortListView.toDataPosition, so headers and footers never count. Results go out through the
 * list's dispatch methods.
 */
package callara.client.android.uilibrary.dragsortlistview;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling of a DragSortListView: a press on a row's drag handle starts a drag that drops
 * where the finger lifts (while sorting is enabled); a tap on a row's remove view removes the row
 * (while removing is enabled).
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    private final DragSortListView mListView;
    private int mDragHandleId;
    private int mClickRemoveId;
    private boolean mSortEnabled = true;
    private boolean mRemoveEnabled;
    private int mRemoveMode;
    private int mDragFrom = -1;
    private int mDragTo = -1;
    private int mRemoveDown = -1;

    public DragSortController(DragSortListView listView) {
        mListView = listView;
    }

    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    public void setClickRemoveId(int id) {
        mClickRemoveId = id;
    }

    public void setSortEnabled(boolean enabled) {
        mSortEnabled = enabled;
    }

    public void setRemoveEnabled(boolean enabled) {
        mRemoveEnabled = enabled;
    }

    /**
     * 0 removes on a click of the remove view.
     */
    public void setRemoveMode(int mode) {
        mRemoveMode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                int listPosition = mListView.pointToPosition(x, y);
                int position = mListView.toDataPosition(listPosition);
                // The state is reset on every press, so nothing left from an earlier gesture
                // carries over.
                mDragFrom = mDragTo = -1;
                mRemoveDown = -1;
                if (position < 0) {
                    // Returning false over a header, footer or gap leaves the touch to the list.
                    return false;
                }
                // getChildAt takes an index among visible children, hence the subtraction of the
                // first visible position.
                View row = mListView.getChildAt(listPosition - mListView.getFirstVisiblePosition());
                // The drag handle is tested before the remove view, so a press that hits both
                // starts a drag.
                if (mSortEnabled && mListView.isDragEnabled() && hits(row, mDragHandleId, x, y)) {
                    mDragFrom = mDragTo = position;
                    return true;
                }
                if (mRemoveEnabled && mRemoveMode == 0 && hits(row, mClickRemoveId, x, y)) {
                    mRemoveDown = position;
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE:
                if (mDragFrom >= 0) {
                    int position = mListView.toDataPosition(mListView.pointToPosition(x, y));
                    // A drag is reported only when the target changes, so moving within one row
                    // sends a single event. Moving over headers or gaps keeps the last target.
                    if (position >= 0 && position != mDragTo) {
                        mDragTo = position;
                        mListView.dispatchDrag(mDragFrom, mDragTo);
                    }
                    return true;
                }
                // During a remove gesture, moves are consumed but do nothing until the finger
                // lifts.
                return mRemoveDown >= 0;
            case MotionEvent.ACTION_UP:
                if (mDragFrom >= 0) {
                    int from = mDragFrom;
                    // mDragFrom is cleared before the drop is dispatched, so the controller is
                    // idle whatever the listener does.
                    mDragFrom = -1;
                    mListView.dispatchDrop(from, mDragTo);
                    return true;
                }
                if (mRemoveDown >= 0) {
                    int which = mRemoveDown;
                    mRemoveDown = -1;
                    // The row is removed only if the finger lifts over the same data row it
                    // pressed. Pressing row 2 and lifting on row 3 removes nothing.
                    if (which == mListView.toDataPosition(mListView.pointToPosition(x, y))) {
                        mListView.dispatchRemove(which);
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                mDragFrom = -1;
                mRemoveDown = -1;
                // A cancelled drag ends without any drop event.
                return false;
            default:
                return false;
        }
    }

    private boolean hits(View row, int id, int x, int y) {
        // An id of 0 means no view id was set.
        if (row == null || id == 0) {
            return false;
        }
        View target = row.findViewById(id);
        // A view that is not visible cannot be hit.
        if (target == null || target.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        target.getHitRect(rect);
        // The hit rect is relative to the target's parent; walk up to the row.
        View parent = (View) target.getParent();
        while (parent != null && parent != row) {
            rect.offset(parent.getLeft(), parent.getTop());
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        // The last shift moves the rect into the row's parent's coordinates, so it can be compared
        // with the event's x and y.
        rect.offset(row.getLeft(), row.getTop());
        return rect.contains(x, y);
    }
}

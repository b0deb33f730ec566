package callara.client.android.uilibrary.dragsortlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new place or removed, driven by a DragSortController.
 * Positions reported to the listener count data rows only (headers excluded).
 */
public class DragSortListView extends ListView {

    private DragSortListener mDragSortListener;
    private FloatViewManager mFloatViewManager;
    private boolean mDragEnabled = true;

    public interface DragSortListener {

        void drag(int from, int to);

        void drop(int from, int to);

        void remove(int which);
    }

    /**
     * Decides what a drag shows; the controller is one.
     */
    public interface FloatViewManager {
    }

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragSortListener(DragSortListener listener) {
        mDragSortListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        mFloatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    /**
     * The data row under a list position, or -1 for headers, footers and gaps.
     */
    int toDataPosition(int listPosition) {
        int position = listPosition - getHeaderViewsCount();
        int count = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        return listPosition == INVALID_POSITION || position < 0 || position >= count ? -1 : position;
    }

    void dispatchDrag(int from, int to) {
        if (mDragSortListener != null) {
            mDragSortListener.drag(from, to);
        }
    }

    void dispatchDrop(int from, int to) {
        if (mDragSortListener != null) {
            mDragSortListener.drop(from, to);
        }
    }

    void dispatchRemove(int which) {
        if (mDragSortListener != null) {
            mDragSortListener.remove(which);
        }
    }
}

package callara.client.android.uilibrary.dragsortadapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * RecyclerView adapter whose items can be dragged to a new place. A holder starts the drag; each
 * step over another item asks move(from, to), which answers whether the move was taken. Items are
 * found by their stable ids while dragged.
 */
public abstract class DragSortAdapter<VH extends DragSortAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final ItemTouchHelper mItemTouchHelper;
    private long mDraggingId = RecyclerView.NO_ID;
    private final DragManager mDragManager = new DragManager();

    public DragSortAdapter(RecyclerView recyclerView) {
        setHasStableIds(true);
        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int flags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(flags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                int fromPosition = from.getAdapterPosition();
                int toPosition = to.getAdapterPosition();
                if (fromPosition < 0 || toPosition < 0 || !mDragManager.contains(toPosition) || !move(fromPosition, toPosition)) {
                    return false;
                }
                notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                mDraggingId = RecyclerView.NO_ID;
                notifyDataSetChanged();
            }
        });
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * The adapter position of the item with this id, or -1.
     */
    public abstract int getPositionForId(long id);

    /**
     * Moves the item at fromPosition to toPosition; false refuses the move.
     */
    public abstract boolean move(int fromPosition, int toPosition);

    /**
     * Id of the item being dragged, or RecyclerView.NO_ID.
     */
    public long getDraggingId() {
        return mDraggingId;
    }

    public DragManager getDragManager() {
        return mDragManager;
    }

    /**
     * Where drags may go: the adapter positions from start to end, both included.
     */
    public static class DragManager {
        private int mStart = 0;
        private int mEnd = Integer.MAX_VALUE;

        public void setDragSpace(int start, int end) {
            mStart = start;
            mEnd = end;
        }

        boolean contains(int position) {
            return position >= mStart && position <= mEnd;
        }
    }

    public static abstract class ViewHolder extends RecyclerView.ViewHolder {

        private final DragSortAdapter<?> mAdapter;

        public ViewHolder(DragSortAdapter<?> adapter, View itemView) {
            super(itemView);
            mAdapter = adapter;
        }

        public final void startDrag() {
            mAdapter.mDraggingId = getItemId();
            mAdapter.mItemTouchHelper.startDrag(this);
        }
    }
}

/*
 * Keeps a list of data items for a RecyclerView and frames it with an optional header row at
 * position 0 and optional counter and footer rows after the data, in that order. Subclasses choose
 * which extra rows exist through the hasHeadView, hasCountView and hasFootView hooks.
 * resetHeadFoot snapshots those answers into the lastHas flags and into null placeholders in the
 * head and foot lists, whose sizes give getItemCount. Each mutator changes the data list under the
 * adapter's monitor, then either redraws everything when a hook answer differs from the snapshot,
 * or sends a fine-grained notification shifted by one when a header exists and refreshes the
 * counter row. View types 0, 1 and 2 mean header, footer and counter; data types are the subclass
 * type plus 3, and each kind gets a holder class wrapping the item object that builds and updates
 * its views.
 */
package callara.client.android.uilibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import dravidor.client.android.library.uilibrary.R;

public abstract class CommonRcvAdapter<T> extends RecyclerView.Adapter implements IAdapter<T> {

    /**
     * Holds one null placeholder when a header is shown, else nothing; only its size is read.
     */
    private final List<Object> mHeadList = new ArrayList<Object>();
    private LinkedList<T> mDataList = new LinkedList<T>();
    /**
     * Holds a null placeholder for the counter row, then one for the footer, so its size is 0, 1
     * or 2 and the counter comes before the footer.
     */
    private final List<Object> mFootList = new ArrayList<Object>();

    /**
     * Snapshots of the hook answers taken by resetHeadFoot (updateFooter also flips the footer
     * flag); all position math uses these rather than the live hooks, so it matches the layout
     * RecyclerView was last told about.
     */
    private boolean lastHasHeadView = false;
    private boolean lastHasCountView = false;
    private boolean lastHasFootView = false;

    /**
     * Holder for data rows: inflates the item's layout into parent without attaching it, then lets
     * the item find its child views and do its one-time setup; later binding goes through
     * onUpdateViews.
     */
    public static final class RcvAdapterItem<T> extends RecyclerView.ViewHolder {

        private AdapterItem<T> item;

        protected RcvAdapterItem(Context context,ViewGroup parent,AdapterItem<T> item) {
            super(LayoutInflater.from(context).inflate(item.getLayoutResId(), parent, false));
            this.item = item;
            this.item.onBindViews(itemView);
            this.item.onSetViews();
        }

        public AdapterItem<T> getItem() {
            return item;
        }
    }

    /**
     * Holder for the header row; it uses the view the item already keeps in its root field instead
     * of inflating one, then runs the item's one-time setup.
     */
    public static final class RcvAdapterHeadItem extends RecyclerView.ViewHolder {

        private AdapterHeadItem item;

        protected RcvAdapterHeadItem(Context context,ViewGroup parent,AdapterHeadItem item) {
            super(item.root);
            this.item = item;
            this.item.onSetViews();
        }

        public AdapterHeadItem getItem() {
            return item;
        }
    }

    /**
     * Footer counterpart of the header holder, wrapping the item's root view.
     */
    public static final class RcvAdapterFootItem extends RecyclerView.ViewHolder {

        private AdapterFootItem item;

        protected RcvAdapterFootItem(Context context,ViewGroup parent,AdapterFootItem item) {
            super(item.root);
            this.item = item;
            this.item.onSetViews();
        }

        public AdapterFootItem getItem() {
            return item;
        }
    }

    /**
     * Counter counterpart of the header holder, wrapping the item's root view.
     */
    public static final class RcvAdapterCountItem extends RecyclerView.ViewHolder {

        private AdapterCountItem item;

        protected RcvAdapterCountItem(Context context,ViewGroup parent,AdapterCountItem item) {
            super(item.root);
            this.item = item;
            this.item.onSetViews();
        }

        public AdapterCountItem getItem() {
            return item;
        }
    }

    /**
     * Copies the given list, so later changes to the caller's list don't reach the adapter; null
     * gives an empty list. resetHeadFoot calls the hook methods here, before any subclass
     * constructor body has run.
     */
    protected CommonRcvAdapter(List<T> list) {
        if (list != null) {
            mDataList = new LinkedList<T>(list);
        } else {
            mDataList = new LinkedList<T>();
        }
        resetHeadFoot();
        notifyDataSetChanged();
    }

    /**
     * 添加新的数据到队尾
     * @param item
     */
    public final void addData(T item) {
        // Null items are ignored. With a header and 4 items, the new item lands at data index 4,
        // adapter position 5, and the counter moves from 5 to 6, which getCounterPosition reports
        // after the add.
        synchronized (this) {
            if (item != null) {
                int last = mDataList.size();
                mDataList.add(item);
                if (isChangeHeadFoot()) {
                    resetHeadFoot();
                    notifyDataSetChanged();
                } else {
                    notifyItemInserted(last + (lastHasHeadView ? 1 : 0));
                    if (lastHasCountView) {
                        notifyItemChanged(getCounterPosition());
                    }
                }
            }
        }
    }

    /**
     * 添加新的数据集合到队尾
     * @param items
     */
    public final void addDatas(List<T> items) {
        synchronized (this) {
            if (items != null) {
                // Null entries are filtered out first, so the inserted range size is the count of
                // non-null items; an empty or all-null list still sends a zero-length range
                // insert.
                List<T> datas = new ArrayList<T>(items.size());
                for (T item : items) {
                    if (item != null) {
                        datas.add(item);
                    }
                }
                // Read before addAll so it marks where the new block starts.
                int last = mDataList.size();
                mDataList.addAll(datas);
                if (isChangeHeadFoot()) {
                    resetHeadFoot();
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeInserted(last + (lastHasHeadView ? 1 : 0), datas.size());
                    if (lastHasCountView) {
                        notifyItemChanged(getCounterPosition());
                    }
                }
            }
        }
    }

    /**
     * 将新的数据插入指定的位置
     * 
     * @param index
     * @param item
     */
    public final void insertData(int index, T item) {
        // index may equal the data size, which appends; an index outside 0..size or a null item
        // leaves the list unchanged and sends no notification.
        synchronized (this) {
            if (index < 0 || index > mDataList.size()) {
                return;
            }
            if (item == null) {
                return;
            }
            mDataList.add(index, item);
            if (isChangeHeadFoot()) {
                resetHeadFoot();
                notifyDataSetChanged();
            } else {
                notifyItemInserted(index + (lastHasHeadView ? 1 : 0));
                if (lastHasCountView) {
                    notifyItemChanged(getCounterPosition());
                }
            }
        }
    }

    /**
     * 将新的数据集插入指定的位置
     * 
     * @param index
     * @param items
     */
    public final void insertDatas(int index, List<T> items) {
        // Same bounds as insertData; nulls inside items are dropped and the rest go in as one
        // block starting at index, shifted by one when a header exists.
        synchronized (this) {
            if (index < 0 || index > mDataList.size()) {
                return;
            }
            if (items == null) {
                return;
            }
            List<T> datas = new ArrayList<T>(items.size());
            for (T item : items) {
                if (item != null) {
                    datas.add(item);
                }
            }
            mDataList.addAll(index, datas);
            if (isChangeHeadFoot()) {
                resetHeadFoot();
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(index + (lastHasHeadView ? 1 : 0), datas.size());
                if (lastHasCountView) {
                    notifyItemChanged(getCounterPosition());
                }
            }
        }
    }

    /**
     * 添加新的不重复的数据到队尾
     * @param item
     */
    public final void addNoRepeatData(T item) {
        // The duplicate test uses contains, so equals decides; an item already present, or null,
        // causes no change and no notification.
        synchronized (this) {
            if (item != null) {
                if (!mDataList.contains(item)) {
                    int last = mDataList.size();
                    mDataList.add(item);
                    if (isChangeHeadFoot()) {
                        resetHeadFoot();
                        notifyDataSetChanged();
                    } else {
                        notifyItemInserted(last + (lastHasHeadView ? 1 : 0));
                        if (lastHasCountView) {
                            notifyItemChanged(getCounterPosition());
                        }
                    }
                }
            }
        }
    }

    /**
     * 添加新的不重复的数据集合到队尾
     * @param items
     */
    public final void addNoRepeatDatas(List<T> items) {
        synchronized (this) {
            if (items != null) {
                // Each candidate is checked only against the data as it was before this call, not
                // against earlier entries of items, so two equal new items are both added.
                List<T> resultList = new ArrayList<T>(items.size());
                for (T item : items) {
                    if (item != null) {
                        if (!mDataList.contains(item)) {
                            resultList.add(item);
                        }
                    }
                }
                int last = mDataList.size();
                mDataList.addAll(resultList);
                if (isChangeHeadFoot()) {
                    resetHeadFoot();
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeInserted(last + (lastHasHeadView ? 1 : 0), resultList.size());
                    if (lastHasCountView) {
                        notifyItemChanged(getCounterPosition());
                    }
                }
            }
        }
    }

    /**
     * 将新的不重复的数据插入指定的位置
     * 
     * @param index
     * @param item
     */
    public final void insertNoRepeatData(int index, T item) {
        // Bounds and null are checked before the duplicate test; a duplicate returns without any
        // change.
        synchronized (this) {
            if (index < 0 || index > mDataList.size()) {
                return;
            }
            if (item == null) {
                return;
            }
            if (!mDataList.contains(item)) {
                mDataList.add(index, item);
                if (isChangeHeadFoot()) {
                    resetHeadFoot();
                    notifyDataSetChanged();
                } else {
                    notifyItemInserted(index + (lastHasHeadView ? 1 : 0));
                    if (lastHasCountView) {
                        notifyItemChanged(getCounterPosition());
                    }
                }
            }
        }
    }

    /**
     * 将不重复的数据集插入到指定的位置
     * 
     * @param index
     * @param items
     */
    public final void insertNoRepeatDatas(int index, List<T> items) {
        synchronized (this) {
            if (index < 0 || index > mDataList.size()) {
                return;
            }
            if (items == null) {
                return;
            }
            // As in addNoRepeatDatas, duplicates are judged only against the existing data, and
            // the survivors go in as one contiguous block at index.
            List<T> resultList = new ArrayList<T>(items.size());
            for (T item : items) {
                if (item != null) {
                    if (!mDataList.contains(item)) {
                        resultList.add(item);
                    }
                }
            }
            mDataList.addAll(index, resultList);
            if (isChangeHeadFoot()) {
                resetHeadFoot();
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(index + (lastHasHeadView ? 1 : 0), resultList.size());
                if (lastHasCountView) {
                    notifyItemChanged(getCounterPosition());
                }
            }
        }
    }

    /**
     * 删除指定位置的数据项
     * @param index
     */
    public final void removeData(int index) {
        // There is no bounds check here: an index outside the data list makes LinkedList.remove
        // throw IndexOutOfBoundsException before any notification is sent.
        synchronized (this) {
            mDataList.remove(index);
            if (isChangeHeadFoot()) {
                resetHeadFoot();
                notifyDataSetChanged();
            } else {
                notifyItemRemoved(index + (lastHasHeadView ? 1 : 0));
                if (lastHasCountView) {
                    notifyItemChanged(getCounterPosition());
                }
            }
        }
    }

    /**
     * 删除begin开始的count个数据项,begin超过数据范围直接返回。
     * @param begin
     * @param count
     */
    public final void removeDatas(int begin, int count) {
        synchronized (this) {
            if (begin < 0 || begin >= mDataList.size()) {
                return;
            }
            // Removing at begin again and again pulls the following items forward, so the loop
            // deletes begin..begin+count-1 and stops once the list runs out. With 5 items, begin 3
            // and count 10, two items go and num is 2, so the range notice covers exactly what was
            // removed.
            int num = 0;
            for (int i = 0; i < count; i++) {
                if (begin < mDataList.size()) {
                    mDataList.remove(begin);
                    num++;
                }
            }

            if (isChangeHeadFoot()) {
                resetHeadFoot();
                notifyDataSetChanged();
            } else {
                notifyItemRangeRemoved(begin + (lastHasHeadView ? 1 : 0), num);
                if (lastHasCountView) {
                    notifyItemChanged(getCounterPosition());
                }
            }
        }
    }

    public void removeAllDatas() {
        synchronized (this) {
            // Size is read before clear so the removal range covers every former data row.
            final int dataSize = mDataList.size();
            mDataList.clear();
            if (isChangeHeadFoot()) {
                resetHeadFoot();
                notifyDataSetChanged();
            } else {
                // Only the data range after the header is reported removed.
                notifyItemRangeRemoved(lastHasHeadView ? 1 : 0, dataSize);
                if (lastHasCountView) {
                    notifyItemChanged(getCounterPosition());
                }
            }
        }
    }
    
    /**
     * Unlike removeAllDatas, this always re-snapshots the hooks and redraws everything, even when
     * no hook answer changed.
     */
    public final void clearDatas() {
        synchronized (this) {
            mDataList.clear();
            resetHeadFoot();
            notifyDataSetChanged();
        }
    }

    /**
     * 更新指定位置的一条数据，超过范围直接返回。
     * @param index
     * @param item
     */
    public final void updateData(int index, T item) {
        // Replaces the element by remove then add at the same index; an index out of range or a
        // null item leaves the data unchanged. Only that row is re-notified and the counter is
        // not, since the count stays the same.
        synchronized (this) {
            if (index < 0 || index >= mDataList.size()) {
                return;
            }

            if (item == null) {
                return;
            }
            mDataList.remove(index);
            mDataList.add(index, item);
            if (isChangeHeadFoot()) {
                resetHeadFoot();
                notifyDataSetChanged();
            } else {
                notifyItemChanged(index + (lastHasHeadView ? 1 : 0));
            }
        }
    }

    public void replaceDatas(final List<T> newDatas){
        synchronized(this){
            // A null list leaves the data untouched; otherwise the new list is copied. When both
            // sizes match, a single change over all data rows is sent and the counter row is not
            // refreshed.
            if(newDatas != null){
                // getDataCount re-enters this monitor, which Java allows because the lock is
                // already held by this thread.
                final int oldSize = getDataCount();
                final int newSize = newDatas.size();
                // With a header, 5 old and 3 new items: positions 1-3 change and 2 are removed
                // starting at 4.
                mDataList = new LinkedList<T>(newDatas);
                if (isChangeHeadFoot()) {
                    resetHeadFoot();
                    notifyDataSetChanged();
                } else if (oldSize > newSize) {
                    notifyItemRangeChanged(lastHasHeadView ? 1 : 0, newSize);
                    notifyItemRangeRemoved((lastHasHeadView ? 1 : 0) + newSize, oldSize - newSize);
                    if (lastHasCountView) {
                        notifyItemChanged(getCounterPosition());
                    }
                }else if (oldSize < newSize) {
                    notifyItemRangeChanged(lastHasHeadView ? 1 : 0, oldSize);
                    notifyItemRangeInserted((lastHasHeadView ? 1 : 0) + oldSize, newSize - oldSize);
                    if (lastHasCountView) {
                        notifyItemChanged(getCounterPosition());
                    }
                }else{
                    notifyItemRangeChanged(lastHasHeadView ? 1 : 0, oldSize);
                }
            }
        }
    }

    /**
     * 是否包含指定对象
     * @return
     */
    public final boolean contains(T item) {
        // Linear scan through the linked list using equals.
        synchronized (this) {
            return mDataList.contains(item);
        }
    }

    public final boolean isDataEmpty() {
        synchronized (this) {
            return mDataList.isEmpty();
        }
    }

    /**
     * Empties the data, rebuilds header, counter and footer placeholders from the current hooks,
     * then redraws everything.
     */
    public void release() {
        synchronized (this) {
            mDataList.clear();
            mHeadList.clear();
            mFootList.clear();
            resetHeadFoot();
            notifyDataSetChanged();
        }
    }

    /**
     * 刷新指定的某项
     * 
     * @param index
     */
    public final void updateItem(int index) {
        // index is a data index, shifted by the header flag that is re-snapshotted just before;
        // only that single row is notified, with no full redraw and no bounds check.
        synchronized (this) {
            resetHeadFoot();
            notifyItemChanged(index + (lastHasHeadView ? 1 : 0));
        }
    }

    /**
     * True if any of the three hooks now answers differently from the last snapshot; mutators then
     * fall back to a full redraw because the fine-grained positions assume the old layout.
     */
    private boolean isChangeHeadFoot() {
        boolean isChange = false;
        if (lastHasHeadView != hasHeadView()) {
            isChange = true;
        }
        if (lastHasCountView != hasCountView()) {
            isChange = true;
        }
        if (lastHasFootView != hasFootView()) {
            isChange = true;
        }
        return isChange;
    }

    /**
     * 更新HeaderView FooterView
     */
    @Override
    public void updateHeaderAndFooter() {
        // Always redraws everything, even when no hook answer changed, so header, counter and
        // footer are rebound as well.
        resetHeadFoot();
        notifyDataSetChanged();
    }
    
    /**
     * Handles a change of hasFootView alone without a full redraw; header and counter hooks are
     * not re-read. On removal the placeholder goes first, so the new count equals the old footer
     * position: with 10 rows and the footer at 9, the count drops to 9 and position 9 is reported
     * removed. On insertion the placeholder is added first and the new last position is reported;
     * with no change an existing footer is just rebound.
     */
    public void updateFooter() {
        if (lastHasFootView != hasFootView()) {
            if (lastHasFootView) {
                lastHasFootView = false;
                mFootList.remove(mFootList.size() - 1);
                notifyItemRemoved(getItemCount());
            } else {
                lastHasFootView = true;
                mFootList.add(null);
                notifyItemInserted(getItemCount() - 1);
            }
        } else {
            if (lastHasFootView) {
                notifyItemChanged(getFooterPosition());
            }
        }
    }

    /**
     * The counter placeholder is added before the footer's, matching getCounterPosition and
     * getFooterPosition, which put the counter second to last when a footer exists.
     */
    private void resetHeadFoot() {
        mHeadList.clear();
        mFootList.clear();
        lastHasHeadView = hasHeadView();
        if (lastHasHeadView) {
            mHeadList.add(null);
        }
        lastHasCountView = hasCountView();
        if (lastHasCountView) {
            mFootList.add(null);
        }
        lastHasFootView = hasFootView();
        if (lastHasFootView) {
            mFootList.add(null);
        }
    }

    @Override
    public final int getItemCount() {
        // Each placeholder counts as one row: header, 3 data items, counter and footer give 6.
        return mHeadList.size() + mDataList.size() + mFootList.size();
    }

    /**
     * Header positions return null, and so do counter and footer positions, which fall past the
     * data range.
     */
    @Override
    public final T getItem(int positon) {
        for (int i = 0; i < mHeadList.size(); i++) {
            if (positon == i)
                return null;
        }
        // Subtracting the head list size turns an adapter position into a data index: with a
        // header, position 3 is data index 2.
        int datasPosition = positon - mHeadList.size();
        if (datasPosition >= 0 && datasPosition < mDataList.size()) {
            return mDataList.get(datasPosition);
        }
        return null;
    }

    /**
     * Copies the list, with null giving an empty one, then re-snapshots the hooks and redraws
     * everything; the caller's list is not kept.
     */
    @Override
    public final void setData(List<T> list) {
        synchronized (this) {
            if (list != null) {
                mDataList = new LinkedList<T>(list);
            } else {
                mDataList = new LinkedList<T>();
            }
            resetHeadFoot();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns a new ArrayList copy, so callers can't change the adapter's data through it.
     */
    @Override
    public final List<T> getData() {
        synchronized (this) {
            if (mDataList == null) {
                return new ArrayList<T>();
            }
            return new ArrayList<T>(mDataList);
        }
    }

    @Override
    public final int getDataCount() {
        synchronized (this) {
            if (mDataList == null) {
                return 0;
            }
            return mDataList.size();
        }
    }

    /**
     * Reserved types 0, 1 and 2 are checked before the data lookup, and a data row holding a null
     * item gets 99. getItemType receives the data index; with its default of 99 every data row has
     * type 102, which onCreateViewHolder turns back into 99 for onCreateItem.
     */
    public final int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return 0;
        }
        if (isFooterPosition(position)) {
            return 1;
        }
        if (isCounterPosition(position)) {
            return 2;
        }
        T t = getItem(position);
        if (t == null) {
            return 99;
        }
        return getItemType(position - (lastHasHeadView ? 1 : 0), t) + 3;
    }

    /**
     * True for anything that is not header, counter or footer; it does not check that position
     * lies inside the data range.
     */
    public final boolean isDataPosition(int position) {
        if (isHeaderPosition(position)) {
            return false;
        }
        if (isFooterPosition(position)) {
            return false;
        }
        if (isCounterPosition(position)) {
            return false;
        }
        return true;
    }

    public final boolean isHeaderPosition(int position) {
        return lastHasHeadView && position == 0;
    }

    /**
     * The footer, when present, is the last row.
     */
    public final boolean isFooterPosition(int position) {
        final int itemCount = getItemCount();
        return lastHasFootView && position == itemCount - 1;
    }

    /**
     * The counter is the last row, or second to last when a footer follows: with header, 3 data
     * items, counter and footer the count is 6 and the counter is at 4.
     */
    public final boolean isCounterPosition(int position) {
        if (lastHasCountView) {
            if (lastHasFootView) {
                if (position == (getItemCount() - 2)) {
                    return true;
                }
            } else {
                if (position == (getItemCount() - 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * -1 means there is no such row; getFooterPosition and getCounterPosition use the same
     * convention.
     */
    public final int getHeaderPosition() {
        if (lastHasHeadView) {
            return 0;
        }
        return -1;
    }

    public final int getFooterPosition() {
        if (lastHasFootView) {
            return getItemCount() - 1;
        }
        return -1;
    }

    public final int getCounterPosition() {
        if (lastHasCountView) {
            if (lastHasFootView) {
                return getItemCount() - 2;
            } else {
                return getItemCount() - 1;
            }
        }
        return -1;
    }

    /**
     * A reserved type takes its special holder only when the matching flag is set; otherwise it
     * falls through to onCreateItem with viewType minus 3. A null item from onCreateItem is
     * replaced by one with an empty layout and no-op click handlers, so a holder is still created.
     */
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (lastHasHeadView && viewType == 0) {
            return new RcvAdapterHeadItem(parent.getContext(), parent, onCreateHeadItem());
        }
        if (lastHasFootView && viewType == 1) {
            return new RcvAdapterFootItem(parent.getContext(), parent, onCreateFootItem());
        }
        if (lastHasCountView && viewType == 2) {
            return new RcvAdapterCountItem(parent.getContext(), parent, onCreateCountItem());
        }
        AdapterItem<T> item = onCreateItem(viewType - 3);
        if (item == null) {
            item = new AdapterItem<T>() {

                @Override
                public int getLayoutResId() {
                    return R.layout.commonadapter_empty_item;
                }

                @Override
                public void onClickItem(T model, int position) {
                }

                @Override
                public void onLongClickItem(T model, int position) {
                }

            };
        }
        return new RcvAdapterItem<T>(parent.getContext(), parent, item);
    }

    /**
     * Data rows get their item and the data index, position minus one when a header exists;
     * header, footer and counter rows refresh without any data.
     */
    @SuppressWarnings("unchecked")
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RcvAdapterItem) {
            ((RcvAdapterItem<T>) holder).getItem().onUpdateViews(getItem(position),
                    lastHasHeadView ? (position - 1) : position);
        } else if (holder instanceof RcvAdapterHeadItem) {
            ((RcvAdapterHeadItem) holder).getItem().onUpdateViews();
        } else if (holder instanceof RcvAdapterFootItem) {
            ((RcvAdapterFootItem) holder).getItem().onUpdateViews();
        } else if (holder instanceof RcvAdapterCountItem) {
            ((RcvAdapterCountItem) holder).getItem().onUpdateViews();
        }
    }

    /**
     * The adapter position serves as the id, so ids shift when rows are inserted or removed above.
     */
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Default type for every data row; overriding it gives data rows distinct holders, offset by 3
     * in getItemViewType.
     */
    @Override
    public int getItemType(int position, T item) {
        return 99;
    }

    /**
     * By default there is no counter, footer or header, so getItemCount equals the data size
     * unless a subclass overrides these hooks.
     */
    @Override
    public boolean hasCountView() {
        return false;
    }

    @Override
    public boolean hasFootView() {
        return false;
    }

    @Override
    public boolean hasHeadView() {
        return false;
    }

    /**
     * Default factories return null; a subclass that turns on a hook has to return an item here,
     * since the holder constructors read its root view and call its setup.
     */
    @Override
    public AdapterCountItem onCreateCountItem() {
        return null;
    }

    @Override
    public AdapterFootItem onCreateFootItem() {
        return null;
    }

    @Override
    public AdapterHeadItem onCreateHeadItem() {
        return null;
    }

}

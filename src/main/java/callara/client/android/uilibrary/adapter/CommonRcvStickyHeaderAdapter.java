/*
 * Abstract RecyclerView adapter that keeps a list of data items and frames it with optional extra
 * rows: one header row before the data, then a count row and a footer row after it. It also
 * supplies sticky section headers, grouped by getHeaderItemId. Subclasses turn the extra rows on
 * through hasHeadView, hasCountView and hasFootView. The adapter caches those answers in the
 * lastHas flags and mirrors them as null placeholders in mHeadList and mFootList, so getItemCount
 * and all position math come from the three list sizes. Each data mutation first changes
 * mDataList, then calls isChangeHeadFoot: if any flag changed it rebuilds the placeholders and
 * refreshes everything, otherwise it sends targeted notifications shifted by one when a header
 * exists and refreshes the count row.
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
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import dravidor.client.android.library.uilibrary.R;

/**
 * 通用的Adapter
 */
public abstract class CommonRcvStickyHeaderAdapter<T> extends RecyclerView.Adapter
        implements StickyRecyclerHeadersAdapter, IAdapter<T> {

    /**
     * Holds a single null placeholder when the header row is shown and is empty otherwise; only
     * its size is read, as the number of rows before the data.
     */
    private final List<Object> mHeadList = new ArrayList<Object>();

    /**
     * Not final because setData, replaceDatas and the constructor swap in a fresh LinkedList copy;
     * data index i sits at adapter position i plus the size of mHeadList.
     */
    private LinkedList<T> mDataList = new LinkedList<T>();

    /**
     * Holds up to two null placeholders, the count row first and the footer row last, so
     * updateFooter can add or remove the footer by touching only the end of the list.
     */
    private final List<Object> mFootList = new ArrayList<Object>();

    /**
     * The value hasHeadView returned at the last resetHeadFoot; position math uses this cached
     * flag rather than a fresh call, so it stays consistent with mHeadList until the next reset.
     */
    private boolean lastHasHeadView = false;

    private boolean lastHasCountView = false;

    private boolean lastHasFootView = false;

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter, and
     * null gives an empty adapter. hasHeadView, hasCountView and hasFootView are called here,
     * before a subclass constructor body has run, so their answers must not depend on subclass
     * fields set there.
     */
    protected CommonRcvStickyHeaderAdapter(List<T> dataList) {
        if (dataList != null) {
            mDataList = new LinkedList<T>(dataList);
        } else {
            mDataList = new LinkedList<T>();
        }
        resetHeadFoot();
        notifyDataSetChanged();
    }

    @Override
    public final void addData(T data) {
        synchronized (this) {
            // Null items are ignored without any notification.
            if (data == null) return;
            int startindex = mDataList.size();
            mDataList.add(data);
            // Fresh answers of hasHeadView and friends are compared with the cached flags, so a
            // subclass whose extra rows depend on the data, for example shown only when it is
            // non-empty, gets a full refresh the moment that flips.
            if (isChangeHeadFoot()) {
                resetHeadFoot();
                notifyDataSetChanged();
            } else {
                // The new item's adapter position is its data index plus one when a header exists;
                // with a header and three items, the new item lands at data index 3, adapter
                // position 4.
                notifyItemInserted(startindex + (lastHasHeadView ? 1 : 0));
                if (lastHasCountView) {
                    // getCounterPosition is evaluated after the insert, so it points at the count
                    // row's new place; in the example above, with no footer, that is position 5.
                    notifyItemChanged(getCounterPosition());
                }

            }
        }
    }

    @Override
    public final void addDatas(List<T> dataList) {
        synchronized (this) {
            if (dataList == null) return;
            // Nulls are filtered into a separate list first so the inserted range size sent to
            // RecyclerView matches what was really added.
            List<T> insertList = new ArrayList<T>(dataList.size());
            for (T data : dataList) {
                if (data != null) {
                    insertList.add(data);
                }
            }
            int startindex = mDataList.size();
            mDataList.addAll(insertList);
            if (isChangeHeadFoot()) {
                resetHeadFoot();
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(startindex + (lastHasHeadView ? 1 : 0), insertList.size());
                if (lastHasCountView) {
                    notifyItemChanged(getCounterPosition());
                }
            }
        }
    }

    @Override
    public final void insertData(int location, T data) {
        synchronized (this) {
            // location may equal the current size, which appends; anything outside 0 to size is
            // ignored silently.
            if (location < 0 || location > mDataList.size()) return;
            if (data == null) return;
            mDataList.add(location, data);
            if (isChangeHeadFoot()) {
                resetHeadFoot();
                notifyDataSetChanged();
            } else {
                notifyItemInserted(location + (lastHasHeadView ? 1 : 0));
                if (lastHasCountView) {
                    notifyItemChanged(getCounterPosition());
                }
            }
        }
    }

    @Override
    public final void insertDatas(int location, List<T> dataList) {
        synchronized (this) {
            if (location < 0 || location > mDataList.size()) return;
            if (dataList == null) return;
            List<T> insertList = new ArrayList<T>(dataList.size());
            for (T data : dataList) {
                if (data != null) {
                    insertList.add(data);
                }
            }
            // addAll at location keeps the order of the filtered items and shifts the existing
            // items from location onward to the right.
            mDataList.addAll(location, insertList);
            if (isChangeHeadFoot()) {
                resetHeadFoot();
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(location + (lastHasHeadView ? 1 : 0), insertList.size());
                if (lastHasCountView) {
                    notifyItemChanged(getCounterPosition());
                }
            }
        }
    }

    @Override
    public final void addNoRepeatData(T data) {
        synchronized (this) {
            if (data == null) return;
            // contains compares with equals and walks the linked list, so each check costs time
            // linear in the data size.
            if (!mDataList.contains(data)) {
                int startindex = mDataList.size();
                mDataList.add(data);
                if (isChangeHeadFoot()) {
                    resetHeadFoot();
                    notifyDataSetChanged();
                } else {
                    notifyItemInserted(startindex + (lastHasHeadView ? 1 : 0));
                    if (lastHasCountView) {
                        notifyItemChanged(getCounterPosition());
                    }
                }
            }
        }
    }

    @Override
    public final void addNoRepeatDatas(List<T> dataList) {
        synchronized (this) {
            if (dataList == null) return;
            List<T> insertList = new ArrayList<T>(dataList.size());
            for (T data : dataList) {
                if (data != null) {
                    // Only items already held by the adapter are skipped; equal items occurring
                    // more than once inside dataList itself are all kept. If every item is
                    // skipped, a range of zero items is still reported.
                    if (!mDataList.contains(data)) {
                        insertList.add(data);
                    }
                }
            }
            int startindex = mDataList.size();
            mDataList.addAll(insertList);
            if (isChangeHeadFoot()) {
                resetHeadFoot();
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(startindex + (lastHasHeadView ? 1 : 0), insertList.size());
                if (lastHasCountView) {
                    notifyItemChanged(getCounterPosition());
                }
            }
        }
    }

    @Override
    public final void insertNoRepeatData(int location, T data) {
        synchronized (this) {
            if (location < 0 || location > mDataList.size()) return;
            if (data == null) return;
            if (!mDataList.contains(data)) {
                mDataList.add(location, data);
                if (isChangeHeadFoot()) {
                    resetHeadFoot();
                    notifyDataSetChanged();
                } else {
                    notifyItemInserted(location + (lastHasHeadView ? 1 : 0));
                    if (lastHasCountView) {
                        notifyItemChanged(getCounterPosition());
                    }
                }
            }
        }
    }

    @Override
    public final void insertNoRepeatDatas(int location, List<T> dataList) {
        synchronized (this) {
            if (location < 0 || location > mDataList.size()) return;
            if (dataList == null) return;
            List<T> insertList = new ArrayList<T>(dataList.size());
            for (T data : dataList) {
                if (data != null) {
                    if (!mDataList.contains(data)) {
                        insertList.add(data);
                    }
                }
            }
            mDataList.addAll(location, insertList);
            if (isChangeHeadFoot()) {
                resetHeadFoot();
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(location + (lastHasHeadView ? 1 : 0), insertList.size());
                if (lastHasCountView) {
                    notifyItemChanged(getCounterPosition());
                }
            }
        }
    }

    @Override
    public final void removeData(int location) {
        synchronized (this) {
            // There is no range check here; LinkedList.remove throws IndexOutOfBoundsException
            // when location is outside 0 to size minus one.
            mDataList.remove(location);
            if (isChangeHeadFoot()) {
                resetHeadFoot();
                notifyDataSetChanged();
            } else {
                notifyItemRemoved(location + (lastHasHeadView ? 1 : 0));
                if (lastHasCountView) {
                    notifyItemChanged(getCounterPosition());
                }
            }
        }
    }

    @Override
    public final void removeDatas(int location, int num) {
        synchronized (this) {
            if (location < 0 || location >= mDataList.size()) return;
            int realnum = 0;
            // Removes at the same index repeatedly because later items shift left; realnum counts
            // what really went, so with five items, location 3 and num 4 only two are removed and
            // realnum is 2. A num of zero or less removes nothing.
            for (int i = 0; i < num; i++) {
                if (location < mDataList.size()) {
                    mDataList.remove(location);
                    realnum++;
                }
            }
            if (isChangeHeadFoot()) {
                resetHeadFoot();
                notifyDataSetChanged();
            } else {
                notifyItemRangeRemoved(location + (lastHasHeadView ? 1 : 0), realnum);
                if (lastHasCountView) {
                    notifyItemChanged(getCounterPosition());
                }
            }
        }
    }

    @Override
    public void removeAllDatas() {
        synchronized (this) {
            int size = mDataList.size();
            mDataList.clear();
            if (isChangeHeadFoot()) {
                resetHeadFoot();
                notifyDataSetChanged();
            } else {
                // All data rows start right after the header, so the removed range begins at 1
                // with a header and at 0 without, and spans the old size.
                notifyItemRangeRemoved(lastHasHeadView ? 1 : 0, size);
                if (lastHasCountView) {
                    notifyItemChanged(getCounterPosition());
                }
            }
        }
    }

    @Override
    public final void clearDatas() {
        synchronized (this) {
            // Unlike removeAllDatas this always rebuilds the extra rows and refreshes everything,
            // without checking whether their flags changed.
            mDataList.clear();
            resetHeadFoot();
            notifyDataSetChanged();
        }
    }

    @Override
    public final void updateData(int location, T data) {
        synchronized (this) {
            if (location < 0 || location >= mDataList.size()) return;
            if (data == null) return;
            // Removing then adding at the same index replaces the item in place; only that row is
            // reported changed, and the count row is not refreshed since the size stays the same.
            mDataList.remove(location);
            mDataList.add(location, data);
            if (isChangeHeadFoot()) {
                resetHeadFoot();
                notifyDataSetChanged();
            } else {
                notifyItemChanged(location + (lastHasHeadView ? 1 : 0));
            }
        }
    }

    @Override
    public void replaceDatas(List<T> list) {
        synchronized (this) {
            if (list == null) return;
            int odlsize = getDataCount();
            int newsize = list.size();
            // The new list is copied as given, without dropping nulls, unlike the add and insert
            // methods.
            mDataList = new LinkedList<T>(list);
            if (isChangeHeadFoot()) {
                resetHeadFoot();
                notifyDataSetChanged();
            } else if (odlsize > newsize) {
                notifyItemRangeChanged(lastHasHeadView ? 1 : 0, newsize);
                notifyItemRangeRemoved((lastHasHeadView ? 1 : 0) + newsize, odlsize - newsize);
                if (lastHasCountView) {
                    notifyItemChanged(getCounterPosition());
                }
            } else if (odlsize < newsize) {
                notifyItemRangeChanged(lastHasHeadView ? 1 : 0, odlsize);
                notifyItemRangeInserted((lastHasHeadView ? 1 : 0) + odlsize, newsize - odlsize);
                if (lastHasCountView) {
                    notifyItemChanged(getCounterPosition());
                }
            } else {
                // Equal sizes mean the count row shows the same number, so it is not refreshed.
                notifyItemRangeChanged(lastHasHeadView ? 1 : 0, newsize);
            }
        }
    }

    @Override
    public final boolean contains(T data) {
        synchronized (this) {
            return mDataList.contains(data);
        }
    }

    @Override
    public final boolean isDataEmpty() {
        synchronized (this) {
            return mDataList.isEmpty();
        }
    }

    @Override
    public void release() {
        synchronized (this) {
            // The placeholder lists are emptied here and then refilled by resetHeadFoot from the
            // current flags, so the extra rows come back if the subclass still reports them.
            mDataList.clear();
            mHeadList.clear();
            mFootList.clear();
            resetHeadFoot();
            notifyDataSetChanged();
        }
    }

    @Override
    public final void updateItem(int position) {
        synchronized (this) {
            // position is a data index; the flags are re-read here without a full refresh, so the
            // header offset added below is the freshly read one.
            resetHeadFoot();
            notifyItemChanged(position + (lastHasHeadView ? 1 : 0));
        }
    }

    /**
     * True when any cached flag differs from what the subclass reports now; the mutators use it to
     * choose between a full refresh and targeted notifications.
     */
    private boolean isChangeHeadFoot() {
        if (lastHasHeadView != hasHeadView()) {
            return true;
        }
        if (lastHasCountView != hasCountView()) {
            return true;
        }
        if (lastHasFootView != hasFootView()) {
            return true;
        }
        return false;
    }

    @Override
    public void updateHeaderAndFooter() {
        // Not synchronized; this rebuilds the placeholders from the current flags and refreshes
        // everything, which applies a header or count change that no data change triggered.
        resetHeadFoot();
        notifyDataSetChanged();
    }

    @Override
    public void updateFooter() {
        // Only the footer flag is compared here; a changed header or count flag is left for a
        // later reset.
        if (lastHasFootView != hasFootView()) {
            if (lastHasFootView) {
                // The footer row's position is taken before its placeholder is removed, while it
                // is still the last row.
                int footerPosition = getItemCount() - 1;
                lastHasFootView = false;
                // The footer placeholder is always the last entry of mFootList, after any count
                // placeholder, so removing the last entry removes exactly it.
                mFootList.remove(mFootList.size() - 1);
                notifyItemRemoved(footerPosition);
            } else {
                lastHasFootView = true;
                mFootList.add(null);
                // After the placeholder is added, getItemCount minus one is the new footer's
                // position.
                notifyItemInserted(getItemCount() - 1);
            }
        } else {
            if (lastHasFootView) {
                // The footer neither appeared nor vanished, so its row is only rebound, letting
                // its view reflect new state.
                notifyItemChanged(getFooterPosition());
            }
        }
    }

    private void resetHeadFoot() {
        mHeadList.clear();
        mFootList.clear();
        // The assignment inside the condition both caches the flag and decides whether to add the
        // placeholder.
        if (lastHasHeadView = hasHeadView()) {
            mHeadList.add(null);
        }
        if (lastHasCountView = hasCountView()) {
            // The count placeholder is added before the footer placeholder, which gives the count
            // row the position just before the footer.
            mFootList.add(null);
        }
        if (lastHasFootView = hasFootView()) {
            mFootList.add(null);
        }
    }

    /* StickyHeaders */
    @Override
    public final long getHeaderId(int i) {
        // i is an adapter position, so for header, count or footer rows getItem returns null and
        // getHeaderItemId receives null there.
        return getHeaderItemId(getItem(i));
    }

    /**
     * 如果单个条目有不同的HeaderId(即一个头部对应个多条目)
     * 则需要用这个方法来设置每个条目的不同的HeaderId
     * 如果只有一个HeaderId，则设置成返回0即可
     */
    public abstract long getHeaderItemId(T data);

    @Override
    public final RecyclerView.ViewHolder onStickyCreateHeaderViewHolder(ViewGroup viewGroup) {
        AdapterItem<T> headitem = onCreateStickyHeaderItem();
        // A null from onCreateStickyHeaderItem falls back to an item with no click handling that
        // inflates the library's empty item layout.
        if (headitem == null) {
            headitem = new AdapterItem<T>() {

                @Override
                public void onClickItem(T data, int position) {

                }

                @Override
                public void onLongClickItem(T data, int position) {

                }

                @Override
                public int getLayoutResId() {
                    return R.layout.commonadapter_empty_item;
                }
            };
        }
        RcvAdapterItem<T> holder = new RcvAdapterItem<T>(viewGroup.getContext(), viewGroup, headitem);
        return holder;
    }

    @Override
    public final void onBindStickyHeaderViewHolder(RecyclerView.ViewHolder tRcvAdapterItem, int position) {
        // The raw adapter position is used both to fetch the data and as the position given to
        // onUpdateViews, without the header shift applied in onBindViewHolder.
        T data = getItem(position);
        ((RcvAdapterItem<T>) tRcvAdapterItem).getItem().onUpdateViews(data, position);
    }

    /* -------------StickyHeaders------------- */

    /**
     * 创建一个粘性头的条目
     */
    public abstract AdapterItem<T> onCreateStickyHeaderItem();


    /**
     * 一共有多少条数据，包括头部、底部和计数
     */
    @Override
    public final int getItemCount() {
        // Each placeholder adds one row, so with a header, a count row, a footer and ten items
        // this is 13.
        return mHeadList.size() + mDataList.size() + mFootList.size();
    }

    @Override
    public final T getItem(int posotion) {
        // Subtracting the header rows turns the adapter position into a data index; positions
        // outside the data range, such as the header at 0 or the count and footer rows at the end,
        // give null.
        final int position = posotion - mHeadList.size();
        if (position >= 0 && position < mDataList.size()) {
            return mDataList.get(position);
        }
        return null;
    }

    @Override
    public final long getItemId(int position) {
        // Ids equal positions, so an id follows the slot rather than the data item.
        return position;
    }

    @Override
    public final void setData(List<T> dataList) {
        synchronized (this) {
            if (dataList != null) {
                // Copies the list as given, nulls included, and always rebuilds the extra rows
                // with a full refresh.
                mDataList = new LinkedList<T>(dataList);
            } else {
                mDataList = new LinkedList<T>();
            }
            resetHeadFoot();
            notifyDataSetChanged();
        }
    }

    @Override
    public final List<T> getData() {
        synchronized (this) {
            if (mDataList == null) {
                return new ArrayList<T>();
            }
            // Returns a fresh copy, so callers can change it without affecting the adapter.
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
     * 头部为0，底部为1，计数为2，数据条目为getItemType的返回值加3
     *
     * @return 第几行是什么条目
     */
    @Override
    public final int getItemViewType(int position) {
        // Checks run in a fixed order, header first, then footer, then count; data rows come last.
        if (isHeaderPosition(position)) {
            return 0;
        }
        if (isFooterPosition(position)) {
            return 1;
        }
        if (isCounterPosition(position)) {
            return 2;
        }
        T object = getItem(position);
        if (object == null) {
            // A data position whose item is null gets 99, which onCreateViewHolder passes on to
            // onCreateItem as 96.
            return 99;
        }
        // The subclass sees the data index, not the adapter position, and its type is shifted by 3
        // so it cannot collide with the header, footer and count types 0, 1 and 2.
        return getItemType(position - (lastHasHeadView ? 1 : 0), object) + 3;
    }

    /**
     * 当只有一个类型的条目时，应该重写这个函数并且返回类型的索引号
     * 当有多种不同类型的子条目时，应该重写这个函数，并且为每个类型都返回自定义的类型号
     *
     * @return 当前位置是什么类型的，返回的值一定是要大于等于0
     */
    @Override
    public int getItemType(int position, T data) {
        // The default 99 becomes view type 102, and onCreateItem then receives 99 again.
        return 99;
    }

    public final boolean isDataPosition(int position) {
        // A position counts as a data row when none of the three extra-row tests match, so
        // positions outside the adapter range also count as data here.
        return !(isHeaderPosition(position) || isFooterPosition(position) || isCounterPosition(position));
    }

    public final boolean isHeaderPosition(int position) {
        return lastHasHeadView && position == 0;
    }

    public final boolean isFooterPosition(int position) {
        final int totals = getItemCount();
        // The footer is always the last row, so with 13 rows it is position 12.
        return lastHasFootView && position == totals - 1;
    }

    public final boolean isCounterPosition(int position) {
        if (lastHasCountView) {
            if (lastHasFootView) {
                // The count row sits directly before the footer when one exists, otherwise it is
                // the last row; with 13 rows and a footer it is position 11.
                if (position == getItemCount() - 2) {
                    return true;
                }
            } else {
                if (position == getItemCount() - 1) {
                    return true;
                }
            }
        }
        return false;
    }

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
        // -1 means no count row; the calls in this class use the result only while
        // lastHasCountView is true.
        return -1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each of the types 0, 1 and 2 builds its special holder only when the matching cached
        // flag is set; otherwise the type falls to the data branch and onCreateItem receives it
        // minus 3.
        if (lastHasHeadView && viewType == 0) {
            AdapterHeadItem headItem = onCreateHeadItem();
            RcvAdapterHeadItem holder = new RcvAdapterHeadItem(parent.getContext(), parent, headItem);
            return holder;
        } else if (lastHasFootView && viewType == 1) {
            AdapterFootItem footItem = onCreateFootItem();
            RcvAdapterFootItem holder = new RcvAdapterFootItem(parent.getContext(), parent, footItem);
            return holder;
        } else if (lastHasCountView && viewType == 2) {
            AdapterCountItem countItem = onCreateCountItem();
            RcvAdapterCountItem holder = new RcvAdapterCountItem(parent.getContext(), parent, countItem);
            return holder;
        } else {
            // Undoing the shift of 3 hands onCreateItem the value getItemType returned.
            AdapterItem<T> item = onCreateItem(viewType - 3);
            if (item == null) {
                item = new AdapterItem<T>() {

                    @Override
                    public void onClickItem(T data, int position) {

                    }

                    @Override
                    public void onLongClickItem(T data, int position) {

                    }

                    @Override
                    public int getLayoutResId() {
                        return R.layout.commonadapter_empty_item;
                    }
                };
            }
            RcvAdapterItem<T> holder = new RcvAdapterItem<T>(parent.getContext(), parent, item);
            return holder;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder recyclerItem, int i) {
        if (recyclerItem instanceof RcvAdapterItem<?>) {
            RcvAdapterItem<T> recyclerAdapterItem = (RcvAdapterItem<T>) recyclerItem;
            T data = getItem(i);
            // Data rows get their item and the data index, one less than the adapter position when
            // a header exists; the other holders are rebound with no arguments.
            recyclerAdapterItem.getItem().onUpdateViews(data, lastHasHeadView ? i - 1 : i);
        } else if (recyclerItem instanceof RcvAdapterHeadItem) {
            RcvAdapterHeadItem recyclerAdapterHeadItem = (RcvAdapterHeadItem) recyclerItem;
            recyclerAdapterHeadItem.getItem().onUpdateViews();
        } else if (recyclerItem instanceof RcvAdapterFootItem) {
            RcvAdapterFootItem recyclerAdapterFootItem = (RcvAdapterFootItem) recyclerItem;
            recyclerAdapterFootItem.getItem().onUpdateViews();
        } else if (recyclerItem instanceof RcvAdapterCountItem) {
            RcvAdapterCountItem recyclerAdapterCountItem = (RcvAdapterCountItem) recyclerItem;
            recyclerAdapterCountItem.getItem().onUpdateViews();
        }
    }

    @Override
    public boolean hasHeadView() {
        // These defaults show no extra rows; turning one on also requires overriding the matching
        // onCreate method below, since those return null and the holder constructors read
        // item.root.
        return false;
    }

    @Override
    public boolean hasCountView() {
        return false;
    }

    @Override
    public boolean hasFootView() {
        return false;
    }

    @Override
    public AdapterHeadItem onCreateHeadItem() {
        return null;
    }

    @Override
    public AdapterFootItem onCreateFootItem() {
        return null;
    }

    @Override
    public AdapterCountItem onCreateCountItem() {
        return null;
    }

    public static final class RcvAdapterHeadItem extends RecyclerView.ViewHolder {

        private AdapterHeadItem item;

        protected RcvAdapterHeadItem(Context context, ViewGroup parent, AdapterHeadItem item) {
            // The head item supplies its own, already built root view as the holder's itemView,
            // and onSetViews runs once per holder at creation, not on each bind.
            super(item.root);
            this.item = item;
            this.item.onSetViews();
        }

        public AdapterHeadItem getItem() {
            return item;
        }
    }

    public static final class RcvAdapterFootItem extends RecyclerView.ViewHolder {

        private AdapterFootItem item;

        protected RcvAdapterFootItem(Context context, ViewGroup parent, AdapterFootItem item) {
            super(item.root);
            this.item = item;
            this.item.onSetViews();
        }

        public AdapterFootItem getItem() {
            return item;
        }
    }

    public static final class RcvAdapterCountItem extends RecyclerView.ViewHolder {

        private AdapterCountItem item;

        protected RcvAdapterCountItem(Context context, ViewGroup parent, AdapterCountItem item) {
            super(item.root);
            this.item = item;
            this.item.onSetViews();
        }

        public AdapterCountItem getItem() {
            return item;
        }
    }

    public static final class RcvAdapterItem<T> extends RecyclerView.ViewHolder {

        private AdapterItem<T> item;

        protected RcvAdapterItem(Context context, ViewGroup parent, AdapterItem<T> item) {
            // The item's layout is inflated against parent without attaching, since RecyclerView
            // attaches item views itself; onBindViews receives the new view before onSetViews
            // runs, so view lookups happen before setup.
            super(LayoutInflater.from(context).inflate(item.getLayoutResId(), parent, false));
            this.item = item;
            this.item.onBindViews(itemView);
            this.item.onSetViews();
        }

        public AdapterItem<T> getItem() {
            return item;
        }
    }

}

/*
 * Backs an Android list view with an ordered data list framed by up to three optional placeholder
 * rows: a header before the data, then a counter and a footer after it. Subclasses turn the extra
 * rows on through hasHeadView, hasCountView and hasFootView and supply their row objects through
 * the onCreate hooks. The data mutators run under the adapter's monitor and call
 * notifyDataSetChanged when their input passes their checks. That call re-reads the hooks before
 * the view is refreshed. getView then maps each adapter position to a header, counter, footer or
 * data row, reusing row objects kept in the view tag.
 */
package callara.client.android.uilibrary.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import dravidor.client.android.library.uilibrary.R;

public abstract class CommonAdapter<T> extends BaseAdapter implements IAdapter<T> {

    /**
     * Holds one null placeholder when a header is shown; only its size matters, because it shifts
     * every data position by 0 or 1.
     */
    private final List<Object> mHeadList = new ArrayList<Object>();
    private LinkedList<T> mDataList = new LinkedList<T>();
    /**
     * Holds a null placeholder for the counter, then one for the footer, so its size (0 to 2) is
     * the number of rows after the data.
     */
    private final List<Object> mFootList = new ArrayList<Object>();

    private LayoutInflater mInflater;

    /**
     * Snapshots of the has*View hooks taken in resetHeadFoot; the position checks read these
     * instead of calling the hooks, so they agree with the placeholder list sizes until the next
     * reset.
     */
    private boolean lastHasHeadView = false;
    private boolean lastHasCountView = false;
    private boolean lastHasFootView = false;
    /**
     * Number of data view types the subclass may report from getItemType; keeping that result in 0
     * to mViewTypeCount - 1 keeps every type below getViewTypeCount.
     */
    private int mViewTypeCount;

    protected CommonAdapter(List<T> list) {
        this(list, 1);
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter; a
     * null list gives an empty one.
     */
    protected CommonAdapter(List<T> list ,int viewTypeCount) {
        if (list != null) {
            mDataList = new LinkedList<T>(list);
        } else {
            mDataList = new LinkedList<T>();
        }
        resetHeadFoot();
        mViewTypeCount = viewTypeCount;

        notifyDataSetChanged();
    }

    @Override
    public void updateHeaderAndFooter() {
        resetHeadFoot();
        notifyDataSetChanged();
    }

    @Override
    public void updateFooter() {
        resetHeadFoot();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the placeholder lists from the current hook answers; clearing first keeps one entry
     * per extra row however often it runs.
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
    public void notifyDataSetChanged() {
        // Runs before the base notification so getCount and the position checks already match the
        // hooks when the list view asks for rows.
        resetHeadFoot();
        super.notifyDataSetChanged();
    }

    /**
     * Rows are laid out as header, data, counter, footer; e.g. with all three extras and 3 items
     * the count is 1 + 3 + 2 = 6.
     */
    @Override
    public final int getCount() {
        synchronized (this) {
            return mHeadList.size() + mDataList.size() + mFootList.size();
        }
    }

    @Override
    public final T getItem(int position) {
        synchronized (this) {
            // Converts an adapter position to a data index; header, counter and footer positions
            // fall outside the data range and give null.
            int dataPosition = position - mHeadList.size();
            if (dataPosition >= 0 && dataPosition < mDataList.size()) {
                return mDataList.get(dataPosition);
            }
            return null;
        }
    }

    @Override
    public final void setData(List<T> datas) {
        synchronized (this) {
            if (datas != null) {
                mDataList = new LinkedList<T>(datas);
            } else {
                mDataList = new LinkedList<T>();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns a copy, so callers may change it without touching the adapter.
     */
    @Override
    public final List<T> getData() {
        synchronized (this) {
            if (mDataList == null) {
                return new ArrayList<T>();
            } else {
                return new ArrayList<T>(mDataList);
            }
        }
    }

    @Override
    public final int getDataCount() {
        synchronized (this) {
            if (mDataList == null) {
                return 0;
            } else {
                return mDataList.size();
            }
        }
    }

    @Override
    public final void addData(T data) {
        synchronized (this) {
            if (data != null) {
                mDataList.add(data);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Null entries are dropped before appending; a null list changes nothing and sends no refresh.
     */
    @Override
    public final void addDatas(List<T> datas) {
        synchronized (this) {
            if (datas != null) {
                List<T> subDatas = new ArrayList<T>(datas.size());
                for (T data : datas) {
                    if (data != null) {
                        subDatas.add(data);
                    }
                }
                mDataList.addAll(subDatas);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void insertData(int position, T data) {
        synchronized (this) {
            // position may equal the data size, which appends; an index outside 0 to size, or a
            // null item, is ignored without a refresh.
            if (position >= 0 && position <= mDataList.size() && data != null) {
                mDataList.add(position, data);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void insertDatas(int position, List<T> datas) {
        synchronized (this) {
            if (position >= 0 && position <= mDataList.size() && datas != null) {
                List<T> subDatas = new ArrayList<T>(datas.size());
                for (T data : datas) {
                    if (data != null) {
                        subDatas.add(data);
                    }
                }
                mDataList.addAll(position, subDatas);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void addNoRepeatData(T data) {
        synchronized (this) {
            if (data != null) {
                // Duplicates are judged by equals through contains; a duplicate is skipped but the
                // refresh still runs.
                if (!mDataList.contains(data)) {
                    mDataList.add(data);
                }
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void addNoRepeatDatas(List<T> datas) {
        synchronized (this) {
            if (datas != null) {
                List<T> subDatas = new ArrayList<T>(datas.size());
                for (T data : datas) {
                    // Each candidate is checked only against the current data, not against earlier
                    // entries of the same batch, so [a, a] adds a twice when a is absent.
                    if (data != null && !mDataList.contains(data)) {
                        subDatas.add(data);
                    }
                }
                mDataList.addAll(subDatas);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void insertNoRepeatData(int position, T data) {
        synchronized (this) {
            if (position >= 0 && position <= mDataList.size() && data != null) {
                if (!mDataList.contains(data)) {
                    mDataList.add(position, data);
                }
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void insertNoRepeatDatas(int position, List<T> datas) {
        synchronized (this) {
            if (position >= 0 && position <= mDataList.size() && datas != null) {
                List<T> subDatas = new ArrayList<T>(datas.size());
                for (T data : datas) {
                    if (data != null && !mDataList.contains(data)) {
                        subDatas.add(data);
                    }
                }
                mDataList.addAll(position, subDatas);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void removeData(int position) {
        synchronized (this) {
            if (position >= 0 && position < mDataList.size()) {
                mDataList.remove(position);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void removeDatas(int position, int count) {
        synchronized (this) {
            // Removes up to count items at the same index, since each removal shifts the rest
            // left; e.g. with 5 items, position 3 and count 4, only two items go, leaving 3.
            if (position >= 0 && position < mDataList.size()) {
                for (int k = 0; k < count; k++) {
                    if (position < mDataList.size()) {
                        mDataList.remove(position);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void removeAllDatas() {
        synchronized (this) {
            mDataList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public final void clearDatas() {
        synchronized (this) {
            mDataList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public final void updateData(int position, T data) {
        synchronized (this) {
            if (position >= 0 && position < mDataList.size() && data != null) {
                // Removing and then adding at the same index replaces the item in place; the
                // position must name an existing item.
                mDataList.remove(position);
                mDataList.add(position, data);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void replaceDatas(List<T> datas) {
        synchronized (this) {
            if (datas != null) {
                // Unlike the add methods, null entries are kept here; such rows make getItem
                // return null and get the last view type.
                mDataList.clear();
                mDataList.addAll(datas);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final boolean isDataEmpty() {
        synchronized (this) {
            return mDataList.isEmpty();
        }
    }

    @Override
    public final void updateItem(int position) {
        notifyDataSetChanged();
    }

    @Override
    public final boolean contains(T data) {
        synchronized (this) {
            return mDataList.contains(data);
        }
    }

    @Override
    public void release() {
        synchronized (this) {
            mDataList.clear();
            mHeadList.clear();
            mFootList.clear();
            notifyDataSetChanged();
        }
    }

    /********************* convertView reuse ****************************/

    @Override
    public final int getItemViewType(int position) {
        // View types: 0 header, 1 footer, 2 counter, 3 plus getItemType for data, and
        // getViewTypeCount() - 1 for a data row whose item is null.
        if (isHeaderPosition(position)) {
            return 0;
        }

        if (isFooterPosition(position)) {
            return 1;
        }

        if (isCounterPosition(position)) {
            return 2;
        }

        T item = getItem(position);
        if (item == null) {
            return getViewTypeCount() - 1;
        }

        // getItemType receives the data index; e.g. with a header, position 1 becomes data index
        // 0.
        position -= lastHasHeadView ? 1 : 0;
        return 3 + getItemType(position, item);
    }

    /**
     * 是否为数据position
     */
    public final boolean isDataPosition(int position) {
        return !isHeaderPosition(position) && !isFooterPosition(position) && !isCounterPosition(position);
    }

    /**
     * 是否为Header的position
     */
    public final boolean isHeaderPosition(int position) {
        return lastHasHeadView && position == 0;
    }

    /**
     * 是否为Footer的position
     */
    public final boolean isFooterPosition(int position) {
        // The footer, when present, is always the last row.
        int count = getCount();
        return lastHasFootView && position == count -1;
    }

    /**
     * 是否为计数View的position
     */
    public final boolean isCounterPosition(int position) {
        // The counter sits just before the footer, or is the last row when there is no footer;
        // e.g. with a count of 6 and a footer it is at 4.
        if (lastHasCountView) {
            if (lastHasFootView) {
                if (position == getCount() - 2) {
                    return true;
                }
            } else {
                if (position == getCount() - 1) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemType(int position, T item) {
        return 0;
    }

    @Override
    public final int getViewTypeCount() {
        // Four reserved types (header, footer, counter, null item) plus the subclass's data types;
        // with mViewTypeCount 1 the types run from 0 to 4 and a null item gets 4.
        return 4 + mViewTypeCount;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // Created lazily from the first parent's context, because the constructor gets no Context.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.getContext());
        }

        final int viewType = getItemViewType(position);
        // When hasHeadView is true, onCreateHeadItem must return an item, because its onSetViews
        // and root are used directly; the same holds below for the footer and counter hooks. A
        // reused view carries its row object in the R.id.tag_item tag.
        if (lastHasHeadView && viewType == 0) {
            final AdapterHeadItem headItem;
            if (convertView == null) {
                headItem = onCreateHeadItem();
                headItem.onSetViews();
                convertView = headItem.root;
                convertView.setTag(R.id.tag_item, headItem);
            } else {
                headItem = (AdapterHeadItem) convertView.getTag(R.id.tag_item);
            }
            headItem.onUpdateViews();
            return convertView;
        }

        if (lastHasFootView && viewType == 1) {
            final AdapterFootItem footItem;
            if (convertView == null) {
                footItem = onCreateFootItem();
                footItem.onSetViews();
                convertView = footItem.root;
                convertView.setTag(R.id.tag_item, footItem);
            } else {
                footItem = (AdapterFootItem) convertView.getTag(R.id.tag_item);
            }
            footItem.onUpdateViews();
            return convertView;
        }

        if (lastHasCountView && viewType == 2) {
            final AdapterCountItem countItem;
            if (convertView == null) {
                countItem = onCreateCountItem();
                countItem.onSetViews();
                convertView = countItem.root;
                convertView.setTag(R.id.tag_item, countItem);
            } else {
                countItem = (AdapterCountItem) convertView.getTag(R.id.tag_item);
            }
            countItem.onUpdateViews();
            return convertView;
        }

        AdapterItem item;
        if (convertView == null) {
            // viewType - 3 gives the subclass's own type, or mViewTypeCount for a null item; a
            // null return from onCreateItem falls back to an item that shows the empty-item layout
            // and ignores clicks.
            item = onCreateItem(viewType - 3);
            if (item == null) {
                item = new AdapterItem<T>() {
                    @Override
                    public int getLayoutResId() {
                        return R.layout.commonadapter_empty_item;
                    }

                    @Override
                    public void onClickItem(T data, int position) {

                    }

                    @Override
                    public void onLongClickItem(T data, int position) {

                    }
                };
            }

            // Inflates with attachToRoot false so the list adds the row itself while the parent
            // still supplies layout params; views are bound once here, and reuse only calls
            // onUpdateViews.
            convertView = mInflater.inflate(item.getLayoutResId(), parent, false);
            convertView.setTag(R.id.tag_item, item);

            item.onBindViews(convertView);
            item.onSetViews();
        } else {
            item = (AdapterItem) convertView.getTag(R.id.tag_item);
        }
        // Passes the data index rather than the adapter position, so row objects never see the
        // header offset.
        item.onUpdateViews(getItem(position), lastHasHeadView ? position - 1 : position);
        return convertView;
    }

    @Override
    public final long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the data shifts.
        return position;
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
    public boolean hasHeadView() {
        return false;
    }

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

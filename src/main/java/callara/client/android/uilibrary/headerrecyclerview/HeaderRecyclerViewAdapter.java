/*
 * Lays out an optional header, a list of items and an optional footer as one sequence of adapter
 * positions, and routes creating and binding each position to the matching abstract hook. The
 * header and the footer count as present while they are non-null. The setters only store values
 * and call no notify method, so the caller must notify the RecyclerView after a change.
 */
package callara.client.android.uilibrary.headerrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * Adapter of an optional header (H), a list of items (T) and an optional footer (F). Positions
 * passed to the bind methods and to getItem are adapter positions: with a header, item i sits at
 * position i + 1.
 */
public abstract class HeaderRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, H, T, F>
        extends RecyclerView.Adapter<VH> {

    protected static final int TYPE_HEADER = -2;
    protected static final int TYPE_ITEM = -1;
    protected static final int TYPE_FOOTER = -3;

    private H header;
    private List<T> items = Collections.emptyList();
    private F footer;

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the header and footer types goes to the item hook, so a
        // subclass can return its own item types from getItemViewType.
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_FOOTER) {
            return onCreateFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        if (isHeaderPosition(position)) {
            onBindHeaderViewHolder(holder, position);
        } else if (isFooterPosition(position)) {
            onBindFooterViewHolder(holder, position);
        } else {
            onBindItemViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 items with a header and a footer give 5 positions, with the header at 0, the
        // items at 1 to 3 and the footer at 4.
        return items.size() + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        } else if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    public H getHeader() {
        return header;
    }

    public void setHeader(H header) {
        this.header = header;
    }

    public F getFooter() {
        return footer;
    }

    public void setFooter(F footer) {
        this.footer = footer;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        // A null list is stored as the empty list, so items is never null.
        this.items = items == null ? Collections.<T>emptyList() : items;
    }

    protected T getItem(int position) {
        // With a header, position 1 maps to items.get(0); without one, the position is used as is.
        return items.get(hasHeader() ? position - 1 : position);
    }

    public boolean hasHeader() {
        return header != null;
    }

    public boolean hasFooter() {
        return footer != null;
    }

    public boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    public boolean isFooterPosition(int position) {
        // The footer is always the last position, so it moves as items change: with 3 items and a
        // header it sits at 4.
        return hasFooter() && position == getItemCount() - 1;
    }

    protected abstract VH onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindHeaderViewHolder(VH holder, int position);

    protected abstract void onBindItemViewHolder(VH holder, int position);

    protected abstract void onBindFooterViewHolder(VH holder, int position);
}

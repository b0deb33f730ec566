package callara.client.android.uilibrary.stickyheadersrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Sticky header adapter of the sticky-headers library, with the header holder methods under this
 * project's names.
 */
public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder>
        extends com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter<VH> {

    VH onStickyCreateHeaderViewHolder(ViewGroup parent);

    void onBindStickyHeaderViewHolder(VH holder, int position);

    @Override
    default VH onCreateHeaderViewHolder(ViewGroup parent) {
        return onStickyCreateHeaderViewHolder(parent);
    }

    @Override
    default void onBindHeaderViewHolder(VH holder, int position) {
        onBindStickyHeaderViewHolder(holder, position);
    }
}

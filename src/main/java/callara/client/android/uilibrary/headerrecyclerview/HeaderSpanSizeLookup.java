package callara.client.android.uilibrary.headerrecyclerview;

import android.support.v7.widget.GridLayoutManager;

/**
 * Gives the header and the footer the whole row of a grid; items take one span.
 */
public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final HeaderRecyclerViewAdapter adapter;
    private final GridLayoutManager layoutManager;

    public HeaderSpanSizeLookup(HeaderRecyclerViewAdapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        boolean whole = adapter.isHeaderPosition(position) || adapter.isFooterPosition(position);
        return whole ? layoutManager.getSpanCount() : 1;
    }
}

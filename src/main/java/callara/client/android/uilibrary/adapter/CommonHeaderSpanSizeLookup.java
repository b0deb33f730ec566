/*
 * Makes header, footer and counter rows span the full grid width, while each data row takes one
 * cell.
 */
package callara.client.android.uilibrary.adapter;

import android.support.v7.widget.GridLayoutManager;

public class CommonHeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final CommonRcvAdapter adapter;
    private final GridLayoutManager layoutManager;

    public CommonHeaderSpanSizeLookup(CommonRcvAdapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        boolean headerOrFooter = adapter.isHeaderPosition(position)
                || adapter.isFooterPosition(position)
                || adapter.isCounterPosition(position);
        // E.g. with 3 spans a header returns 3 and a data row returns 1.
        return headerOrFooter ? layoutManager.getSpanCount() : 1;
    }
}

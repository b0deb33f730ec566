/*
 * A footer list item that shows a count text, and forwards taps on that text to the overridable
 * onClickItem hook once the views are bound.
 */
package callara.client.android.petstar.ui.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class CountItem extends AdapterCountItem {

    public CountItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    public CountItem(Activity activity, ListView listView) {
        super(activity, listView);
    }

    @Override
    public void onUpdateViews() {

    }

    @Override
    public void onSetViews() {

    }

    public TextView count;

    @Override
    public void onBindViews(View view) {
        count = (TextView) view.findViewById(R.id.count_text);
        // Taps go through OnNotFastClickListener and not a plain OnClickListener, so rapid repeat
        // taps are filtered before onClickItem runs.
        count.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickItem();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.user_message_count_foot_list_item;
    }

    /**
     * This is an empty hook called on each accepted tap of the count text; subclasses override it
     * to react to the tap.
     */
    public void onClickItem() {

    }
}

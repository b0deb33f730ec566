/*
 * Collects the row objects of the data rows now on screen in a RecyclerView, keeping only those
 * whose class directly extends the requested class.
 */
package callara.client.android.uilibrary.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.uilibrary.adapter.item.AdapterItem;

import java.util.ArrayList;
import java.util.List;

public class CommonAdapterUtils {

    public static <T extends AdapterItem> List<T> getVisibleItems(RecyclerView recyclerView, CommonRcvAdapter adapter, Class<T> cls) {
        List<T> objects = new ArrayList<>();
        // The layout manager must be a LinearLayoutManager or a subclass such as
        // GridLayoutManager, or this cast throws.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        // Child i is taken as adapter position first + i, which lets isDataPosition skip the
        // header, counter and footer rows.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            if (adapter.isDataPosition(first + i)) {
                View child = recyclerView.getChildAt(i);
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                if (viewHolder != null && viewHolder instanceof CommonRcvAdapter.RcvAdapterItem) {
                    AdapterItem item = ((CommonRcvAdapter.RcvAdapterItem)viewHolder).getItem();
                    if (item != null && item.getClass().getSuperclass() == cls) {
                        objects.add((T)item);
                    }
                }
            }
        }
        return objects;
    }
}

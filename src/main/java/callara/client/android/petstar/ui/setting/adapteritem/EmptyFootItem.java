/*
 * Footer row that holds a spacer view whose height each subclass picks in dp; it can sit under
 * either a RecyclerView or a ListView.
 */
package callara.client.android.petstar.ui.setting.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.utils.ScreenUtils;

public abstract class EmptyFootItem extends AdapterFootItem {

    private View flag;

    public EmptyFootItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    public EmptyFootItem(Activity activity, ListView listView) {
        super(activity, listView);
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);

        flag = rootView.findViewById(R.id.flag);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        ViewGroup.LayoutParams params = flag.getLayoutParams();
        // getFlagHeight is in dp and is turned into pixels with the view's context, so 48 becomes
        // 48 times the screen density; this runs on every onSetViews, so the spacer follows the
        // subclass's current value.
        params.height = ScreenUtils.dp2px(flag.getContext(), getFlagHeight());
        flag.setLayoutParams(params);
    }

    public abstract int getFlagHeight();

    @Override
    public int getLayoutResId() {
        return R.layout.gift_empty_foot_item;
    }
}

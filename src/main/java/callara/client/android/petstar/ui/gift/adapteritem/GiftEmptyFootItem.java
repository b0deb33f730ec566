/*
 * Footer row for gift lists whose layout holds a flag view, with the flag's height chosen by each
 * subclass through getFlagHeight. When the views are set, onSetViews first stretches the row
 * across every column of a staggered grid and then sizes the flag, so the footer's height follows
 * the subclass value.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.utils.ScreenUtils;

public abstract class GiftEmptyFootItem extends AdapterFootItem {

    private View flag;
    public GiftEmptyFootItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    public GiftEmptyFootItem(Activity activity, ListView listView) {
        super(activity, listView);
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        // The flag is null until this runs, and onSetViews uses it without a check.
        flag = rootView.findViewById(R.id.flag);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Params are null before the root sits in a parent. Otherwise the cast expects staggered
        // grid params, and full span keeps the footer from sitting in a single column.
        StaggeredGridLayoutManager.LayoutParams rootParams = (StaggeredGridLayoutManager.LayoutParams) root.getLayoutParams();
        if (rootParams != null) {
            rootParams.setFullSpan(true);
            root.setLayoutParams(rootParams);
        }

        ViewGroup.LayoutParams params = flag.getLayoutParams();
        // The subclass value goes through ScreenUtils.dp2px with the flag's context before it
        // becomes the height.
        params.height = ScreenUtils.dp2px(flag.getContext(), getFlagHeight());
        flag.setLayoutParams(params);
    }

    public abstract int getFlagHeight();

    @Override
    public int getLayoutResId() {
        return R.layout.gift_empty_foot_item;
    }
}

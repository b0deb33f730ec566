/*
 * Section header for a sticker list that shows a group's name and, in a staggered grid, stretches
 * across every column. The subclass supplies the group through getStickerGroup, which is read
 * again on every update.
 */
package callara.client.android.petstar.ui.media.photo.fragment.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.http.bean.StickerGroupInfoBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;

public abstract class StickerHeadItem extends AdapterHeadItem  {

    private TextView mStickGroupName;

    public StickerHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        mStickGroupName = (TextView) view.findViewById(R.id.group_name);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        // The cast requires a StaggeredGridLayoutManager; any other layout manager's params would
        // throw ClassCastException here.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) root.getLayoutParams();

        // With no params yet nothing changes and the header stays a single-column cell;
        // setFullSpan otherwise makes it span the full width.
        if (layoutParams != null) {
            layoutParams.setFullSpan(true);

            // The params are set back on the root so the full-span change reaches the layout.
            root.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onUpdateViews() {
        // getStickerGroup must not return null, since its name is read directly.
        mStickGroupName.setText(getStickerGroup().name);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.sticker_head_item_view;
    }


    public abstract StickerGroupInfoBean getStickerGroup();
}

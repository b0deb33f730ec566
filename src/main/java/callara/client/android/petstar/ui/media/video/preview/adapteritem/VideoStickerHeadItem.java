/*
 * Shows a group's name as a header row in a staggered sticker grid. The subclass supplies the text
 * through getStickerGroupName on each update.
 */
package callara.client.android.petstar.ui.media.video.preview.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;

/**
 * 每个贴纸组头部
 */

public abstract class VideoStickerHeadItem extends AdapterHeadItem {

    private TextView mStickGroupName;

    public VideoStickerHeadItem(Activity context, RecyclerView listView) {
        super(context, listView);
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mStickGroupName = (TextView) root.findViewById(R.id.group_name);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) root
                .getLayoutParams();
        // With no layout params there is nothing to widen, so the header keeps its default span.
        if (layoutParams != null) {
            // Full span makes the header cross every column instead of filling one cell, and the
            // params are then set back on the root.
            layoutParams.setFullSpan(true);
            root.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onUpdateViews() {
        mStickGroupName.setText(getStickerGroupName());
    }

    public abstract String getStickerGroupName();

    @Override
    public int getLayoutResId() {
        return R.layout.sticker_head_item_view;
    }
}

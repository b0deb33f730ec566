/*
 * Header cell for the history sticker group, reusing the group row layout. Its icon is a bundled
 * drawable chosen by hasContent, its indicator follows hasSelect, and a tap anywhere on the cell
 * calls onClickHistoryGroup. Subclasses supply all three, and each onUpdateViews call reads
 * hasContent and hasSelect again, so the header reflects their state only as of its latest update.
 */
package callara.client.android.petstar.ui.media.photo.fragment.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class StickerGroupHeadItem extends AdapterHeadItem {
    public View indicator;
    public FrescoImageView icon;
    public View newFlag;
    public TextView name;

    public StickerGroupHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (FrescoImageView) view.findViewById(R.id.icon);
        newFlag = view.findViewById(R.id.new_flag);
        name = (TextView) view.findViewById(R.id.name);
        icon.setAspectRatio(1.0f);

        indicator = view.findViewById(R.id.indicator);

        // The listener sits on the root view, so any tap inside the cell triggers the history
        // group action.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onClickHistoryGroup();
            }
        });
    }

    @Override
    public void onSetViews() {
        ((RecyclerView.LayoutParams) root.getLayoutParams()).leftMargin = ScreenUtils.dp2px(root.getContext(), 6.0f);
        super.onSetViews();
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();

        // With content it shows the normal history icon, otherwise the no-data variant, both
        // loaded through a resource-id URI.
        icon.setImageURI(UriUtils.newWithResourceId(hasContent()?R.drawable.sticker_history_group_icon:R.drawable.sticker_history_group_icon_no_data));
        indicator.setVisibility(hasSelect()?View.VISIBLE:View.GONE);

    }

    public abstract boolean hasContent();

    public abstract boolean hasSelect();

    public abstract void onClickHistoryGroup();

    @Override
    public int getLayoutResId() {
        return R.layout.sticker_group_item_view;
    }
}

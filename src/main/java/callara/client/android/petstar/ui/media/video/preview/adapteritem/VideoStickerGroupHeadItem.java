/*
 * Adds a fixed head tab for a sticker history group, reusing the category tab layout. Its icon is
 * one of two drawables chosen by hasContent, and its indicator follows hasSelect. A tap calls
 * onClickHistoryGroup. Subclasses answer all three, so the head holds no data of its own.
 */
package callara.client.android.petstar.ui.media.video.preview.adapteritem;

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

public abstract class VideoStickerGroupHeadItem extends AdapterHeadItem {
    public FrescoImageView icon;
    public View indicator;
    public TextView name;
    public View newFlag;

    public VideoStickerGroupHeadItem(Activity context, RecyclerView listView) {
        super(context, listView);
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        newFlag = root.findViewById(R.id.new_flag);
        name = (TextView) root.findViewById(R.id.name);
        icon.setAspectRatio(1);
        indicator =  root.findViewById(R.id.indicator);
        // Taps go through the library OnClickListener, whose onSafeClick forwards to the
        // subclass's onClickHistoryGroup.
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onClickHistoryGroup();
            }
        });
    }

    @Override
    public void onSetViews() {
        // The cast expects the root to carry RecyclerView layout params, and the 6dp left margin
        // is set before super.onSetViews runs.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) root
                .getLayoutParams();
        layoutParams.leftMargin = ScreenUtils.dp2px(root.getContext(),6);
        super.onSetViews();
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        // An empty history gets the no-data icon, so it can be told apart from one that holds
        // stickers.
        icon.setImageURI(UriUtils.newWithResourceId(hasContent()?R.drawable.sticker_history_group_icon:R.drawable.sticker_history_group_icon_no_data));
        indicator.setVisibility(hasSelect() ? View.VISIBLE : View.GONE);
    }

    public abstract boolean hasSelect();

    public abstract void onClickHistoryGroup();

    public abstract boolean hasContent();

    @Override
    public int getLayoutResId() {
        return R.layout.sticker_group_item_view;
    }
}

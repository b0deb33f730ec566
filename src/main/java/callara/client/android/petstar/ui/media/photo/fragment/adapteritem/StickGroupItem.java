/*
 * Abstract adapter row for one sticker group. It shows a square icon parsed from the group's icon
 * URI, a "new" badge driven by the model's isNew, and a selection indicator whose state comes from
 * the subclass through hasSelect rather than from the model. Clicks and long clicks do nothing
 * here.
 */
package callara.client.android.petstar.ui.media.photo.fragment.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.StickerGroupBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class StickGroupItem extends AdapterItem<StickerGroupBean> {

    public View indicator;
    public FrescoImageView icon;
    public View newFlag;
    public TextView name;

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (FrescoImageView) view.findViewById(R.id.icon);
        newFlag = view.findViewById(R.id.new_flag);
        name = (TextView) view.findViewById(R.id.name);
        icon.setAspectRatio(1.0f);

        indicator = view.findViewById(R.id.indicator);

    }

    @Override
    public void onUpdateViews(final StickerGroupBean model, int position) {
        super.onUpdateViews(model, position);

        icon.setImageURI(UriUtils.parseUri(model.icon));

        // GONE rather than INVISIBLE, so the hidden badge takes no space in the layout.
        newFlag.setVisibility(model.isNew()?View.VISIBLE:View.GONE);
        // Because selection is not stored in the model, the indicator only changes when the row is
        // rebound after the subclass's selection changes.
        indicator.setVisibility(hasSelect()?View.VISIBLE:View.GONE);
    }

    /**
     * Called on every update; true shows the indicator, false hides it with GONE.
     */
    public abstract boolean hasSelect();

    @Override
    public void onClickItem(StickerGroupBean model, int position) {

    }

    @Override
    public void onLongClickItem(StickerGroupBean model, int position) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.sticker_group_item_view;
    }
}

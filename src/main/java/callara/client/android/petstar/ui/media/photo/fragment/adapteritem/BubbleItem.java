/*
 * Adapter row that shows one Bubble as an image built from the file path in its defaultIconName,
 * inflated from the bubble item layout; clicks and long clicks do nothing.
 */
package callara.client.android.petstar.ui.media.photo.fragment.adapteritem;

import android.view.View;

import callara.client.android.library.entity.Bubble;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class BubbleItem extends AdapterItem<Bubble> {
    public FrescoImageView icon;

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        // icon is only assigned here, so onBindViews has to run before any onUpdateViews call.
        icon = (FrescoImageView) view.findViewById(R.id.icon);
    }

    @Override
    public void onUpdateViews(Bubble model, int position) {
        super.onUpdateViews(model, position);

        // defaultIconName is treated as a local file path rather than a full URI string.
        icon.setImageURI(UriUtils.newWithFilePath(model.defaultIconName));
    }

    @Override
    public void onClickItem(Bubble model, int position) {

    }

    @Override
    public void onLongClickItem(Bubble model, int position) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.bubble_item_view;
    }
}

/*
 * Adapter row that shows one sticker's icon in a square image, with the icon string parsed as a
 * URI; clicks and long clicks are left empty.
 */
package callara.client.android.petstar.ui.media.photo.fragment.adapteritem;

import android.view.View;

import callara.client.android.library.bean.StickerBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class StickChildItem extends AdapterItem<StickerBean> {

    public FrescoImageView icon;

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (FrescoImageView) view.findViewById(R.id.icon);
        // A 1:1 ratio makes the view's height follow its width, so every sticker cell comes out
        // square.
        icon.setAspectRatio(1.0f);

    }

    @Override
    public void onUpdateViews(StickerBean model, int position) {
        super.onUpdateViews(model, position);

        // The icon string is parsed as it stands, so it must already be a complete URI with a
        // scheme.
        icon.setImageURI(UriUtils.parseUri(model.icon));
    }

    @Override
    public void onClickItem(StickerBean model, int position) {

    }

    @Override
    public void onLongClickItem(StickerBean model, int position) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.sticker_item_view;
    }
}

/*
 * Binds one sticker category to a tab: a square icon from the category's icon string, a new badge
 * from isNew, and a selection indicator. Whether the indicator shows comes from the abstract
 * hasSelect. That method gets neither the bean nor the position, so a subclass must answer from
 * state it holds for this row. Clicks and long clicks do nothing here.
 */
package callara.client.android.petstar.ui.media.video.preview.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.VideoStickerCategoryBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class VideoStickGroupItem extends AdapterItem<VideoStickerCategoryBean> {

    public FrescoImageView icon;
    public View newFlag;
    public TextView name;
    public View indicator;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        newFlag = root.findViewById(R.id.new_flag);
        name = (TextView) root.findViewById(R.id.name);
        // Aspect ratio 1 keeps the tab icon square.
        icon.setAspectRatio(1);
        indicator =  root.findViewById(R.id.indicator);
    }

    @Override
    public void onUpdateViews(VideoStickerCategoryBean info, int position) {
        super.onUpdateViews(info, position);
        icon.setImageURI(UriUtils.parseUri(info.icon));
        newFlag.setVisibility(info.isNew() ? View.VISIBLE : View.GONE);
        indicator.setVisibility(hasSelect() ? View.VISIBLE : View.GONE);
    }

    public abstract boolean hasSelect();

    @Override
    public int getLayoutResId() {
        return R.layout.sticker_group_item_view;
    }

    @Override
    public void onClickItem(VideoStickerCategoryBean info, int position) {
    }

    @Override
    public void onLongClickItem(VideoStickerCategoryBean info, int position) {
    }
}

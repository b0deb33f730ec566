/*
 * Renders one city shop category as a square icon with a name beneath it, three to a row.
 * onSetViews sizes the icon from the screen width once onBindViews has found the views, and
 * onUpdateViews loads the category icon through ImageDisplayer.getWebP320PicUrl and sets the name.
 */
package callara.client.android.petstar.ui.services.cityshop.adapteritem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.http.bean.CityCategoryBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public class ShopCategoryItem extends AdapterItem<CityCategoryBean> {
    private Context context;
    public FrescoImageView icon;
    public TextView name;

    /**
     * The context is kept only for the screen measurements in onSetViews.
     */
    public ShopCategoryItem(Context context) {
        this.context = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_service_type_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The screen width minus 136dp of margins is split three ways. For example, a 1080px
        // screen at 3x density gives (1080 - 408) / 3 = 224px per icon, and integer division drops
        // any remainder.
        int itemW = (ScreenUtils.getScreenWidth(context)
                - ScreenUtils.dp2px(context, 68 * 2)) / 3;
        ViewGroup.LayoutParams lp = icon.getLayoutParams();
        lp.width = itemW;
        lp.height = itemW;
        icon.setLayoutParams(lp);
        // The name is capped to the icon width, so a long label can't make the cell wider than its
        // icon.
        name.setMaxWidth(itemW);
    }

    @Override
    public void onUpdateViews(CityCategoryBean model, int position) {
        super.onUpdateViews(model, position);
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(model.icon)));
        name.setText(model.name);
    }

    @Override
    public void onClickItem(CityCategoryBean model, int position) {
    }

    @Override
    public void onLongClickItem(CityCategoryBean model, int position) {
    }
}

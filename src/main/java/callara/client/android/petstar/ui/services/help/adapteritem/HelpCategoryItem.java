/*
 * Shows one help category as a square icon above a fixed-height name. Each cell's width is a
 * quarter of the screen width after subtracting 125dp, so four cells fit across. An entry with
 * type -1 shows a bundled image and a fixed string. Every other type shows the model's own icon
 * URL and name.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public class HelpCategoryItem extends AdapterItem<HelpCategoryBean> {

    public FrescoImageView icon;
    public TextView categoryName;

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (FrescoImageView)view.findViewById(R.id.icon);
        categoryName = (TextView)view.findViewById(R.id.category_name);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        // Cell width is (screen width minus 125dp) divided by 4, with integer division. For
        // example, if 125dp converts to 375px on a 1080px-wide screen, each cell is (1080 - 375) /
        // 4 = 176px.
        int width = (ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 125f)) / 4;
        // The size does not depend on the model, so it is set once here rather than on each
        // update. LinearLayout params are used for both views, so their parent in
        // help_list_head_item must be a LinearLayout. The icon is square, width by width.
        icon.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        int height = ScreenUtils.dp2px(BaseApplication.app, 30f);
        categoryName.setLayoutParams(new LinearLayout.LayoutParams(width, height));

    }

    @Override
    public void onUpdateViews(HelpCategoryBean model, int position) {
        super.onUpdateViews(model, position);

        // type -1 is the "more" entry
        if (model.type == -1){
            icon.setImageDrawable(DrawableUtil.getDrawable(BaseApplication.app, R.drawable.help_category_more_img));
            categoryName.setText(PetStringUtil.getString(R.string.pet_text_99));
        }else {
            // Real categories build their icon URL with ImageDisplayer.getWebP320PicUrl, a
            // different helper from the getWebP160PicUrl used by the type list row.
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(model.icon)));
            categoryName.setText(model.name);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.help_list_head_item;
    }

    @Override
    public void onClickItem(HelpCategoryBean model, int pos) {

    }

    @Override
    public void onLongClickItem(HelpCategoryBean model, int pos) {

    }
}

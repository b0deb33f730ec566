/*
 * Shows one sub-category name as a tag whose background and text colors come from the current
 * skin. The skin drawable and color state list are applied once in onBindViews. onUpdateViews
 * changes only the text, so binding new data does not reapply the skin resources.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

public class NewsChildCateItem extends AdapterItem<NewsCatesBean> {

    protected TextView tvTag;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        tvTag = (TextView) root.findViewById(R.id.tv_tag);
        Drawable drawable = SkinManager.getInstance().getDrawableByName("skin_selector_news_sub_tag");
        // When the skin has no such drawable or color list, the values from the layout stay in
        // place.
        if (drawable != null) {
            tvTag.setBackgroundDrawable(drawable);
        }
        ColorStateList colorStateList = SkinManager.getInstance().getColorStateList("skin_sel_tag");
        if (colorStateList != null) {
            tvTag.setTextColor(colorStateList);
        }
    }

    @Override
    public void onUpdateViews(NewsCatesBean model, int position) {
        super.onUpdateViews(model, position);

        // The model must be non-null, because categoryName is read from it directly.
        tvTag.setText(model.categoryName);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_sub_tag;
    }

    @Override
    public void onLongClickItem(NewsCatesBean model, int position) {

    }

    @Override
    public void onClickItem(NewsCatesBean model, int position) {

    }

}

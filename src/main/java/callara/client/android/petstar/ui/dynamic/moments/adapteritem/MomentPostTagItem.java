/*
 * Shows one tag name in a text view. When its views are bound, it applies the skin's tag
 * background and text colour selectors, but only when the skin supplies them; otherwise the layout
 * defaults stay. Only the item at position 0 shows a leading padding view. Clicks and long presses
 * do nothing here.
 */
package callara.client.android.petstar.ui.dynamic.moments.adapteritem;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.TagBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

public class MomentPostTagItem extends AdapterItem<TagBean> {

    protected View headPaddingView;

    protected TextView tvTag;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        tvTag = root.findViewById(R.id.tv_tag);
        headPaddingView =  root.findViewById(R.id.head_padding_view);
        // Each skin lookup replaces the layout default only when it returns non-null.
        Drawable bgDrawable = SkinManager.getInstance().getDrawableByName("skin_selector_bg_tag");
        if (bgDrawable != null) {
            tvTag.setBackgroundDrawable(bgDrawable);
        }
        ColorStateList stateList = SkinManager.getInstance().getColorStateList("skin_sel_tag");
        if (stateList != null) {
            tvTag.setTextColor(stateList);
        }
    }

    @Override
    public void onUpdateViews(TagBean model, int position) {
        super.onUpdateViews(model, position);
        // Visibility is set in both branches because reused item views may carry the other state;
        // only position 0 shows the leading padding.
        if(position == 0){
            headPaddingView.setVisibility(View.VISIBLE);
        }else {
            headPaddingView.setVisibility(View.GONE);
        }
        tvTag.setText(model.tagName);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_tag;
    }

    @Override
    public void onClickItem(TagBean model, int position) {
    }

    @Override
    public void onLongClickItem(TagBean model, int position) {

    }


}

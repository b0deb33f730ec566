/*
 * Header row that labels a group in the followed-users list, picking one of two titles from the
 * model's isCommon flag.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

public class AttentionUserStickyItem extends AdapterItem<AttentionUserBean> {
    public TextView title;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        title = (TextView) root.findViewById(R.id.title);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.list_group_item;
    }

    @Override
    public void onUpdateViews(AttentionUserBean model, int position) {
        super.onUpdateViews(model, position);
        // Only a non-null model with isCommon false gets pet_text_562; a null model or isCommon
        // true gets pet_text_252, the same string UsersListActivity uses for the common-attention
        // title.
        if(model != null && model.isCommon == false) {
            title.setText(PetStringUtil.getString(R.string.pet_text_562));
        } else {
            title.setText(PetStringUtil.getString(R.string.pet_text_252));
        }
    }

    @Override
    public void onClickItem(AttentionUserBean model, int position) {

    }

    @Override
    public void onLongClickItem(AttentionUserBean model, int position) {

    }

}

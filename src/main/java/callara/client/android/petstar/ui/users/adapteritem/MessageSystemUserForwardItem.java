/*
 * Binds a UserBean into a list row that shows only the avatar and the display name, using the
 * user_list_simple_item-style system layout. onBindViews looks the views up and caches them in the
 * fields, and onUpdateViews refills them for each model, so onUpdateViews depends on onBindViews
 * having run first.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.utils.ScreenUtils;

public class MessageSystemUserForwardItem extends AdapterItem<UserBean> {
    public UserAvatarView icon;
    public TextView name;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = root.findViewById(R.id.icon);
        name = root.findViewById(R.id.nickname);
        // Caps the name at the screen width minus 140dp, so a long name is held to that width
        // instead of taking the full row.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140.0F));
    }

    @Override
    public void onUpdateViews(UserBean model, int position) {
        super.onUpdateViews(model, position);
        icon.showUser(model);
        name.setText(model.getDisplayName());
    }

    /**
     * Empty: tapping or long-pressing this row does nothing here.
     */
    @Override
    public void onClickItem(UserBean model, int position) {

    }

    @Override
    public void onLongClickItem(UserBean model, int position) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.user_list_simple_system_item;
    }
}

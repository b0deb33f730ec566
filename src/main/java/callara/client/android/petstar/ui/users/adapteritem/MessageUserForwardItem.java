/*
 * Fills a forwarding-list row from a UserBean with the avatar, the display name and a gender icon
 * drawn to the right of the name, using the user_list_simple_item layout. onBindViews caches the
 * views and must run before onUpdateViews, which rewrites all of them for each model.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

public class MessageUserForwardItem extends AdapterItem<UserBean> {
    public UserAvatarView icon;
    public TextView name;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = root.findViewById(R.id.icon);
        name = root.findViewById(R.id.nickname);
        // Same width cap as the system row: the screen width minus 140dp.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140.0F));
    }

    @Override
    public void onUpdateViews(UserBean model, int position) {
        super.onUpdateViews(model, position);
        icon.showUser(model);
        name.setText(model.getDisplayName());
        // isBoy() picks one of only two icons, so any user for whom it is false gets the girl
        // icon.
        ViewUtils.setRightDrawable(name, model.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
    }

    @Override
    public void onClickItem(UserBean model, int position) {

    }

    @Override
    public void onLongClickItem(UserBean model, int position) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.user_list_simple_item;
    }
}

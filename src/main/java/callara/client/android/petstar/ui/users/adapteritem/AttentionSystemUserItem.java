/*
 * Draws a compact followed-user row with only an avatar, a name and a gender icon. Taps on the
 * avatar go to the subclass through onClickIcon, with the row's current model and position. Taps
 * and long presses on the row itself do nothing.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

public abstract class AttentionSystemUserItem extends AdapterItem<AttentionUserBean> {
    public UserAvatarView icon;
    public TextView name;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        // Set once in onSetViews; when tapped, it reads the item's current model and position, so
        // a reused row reports the user bound to it most recently.
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onClickIcon(model, position);
            }
        });
        // Reserves 140dp beside the name, less than the 180dp kept by rows that have a follow
        // button.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.user_list_system_item;
    }

    @Override
    public void onUpdateViews(AttentionUserBean model, int position) {
        super.onUpdateViews(model, position);

        // model.user must be non-null; there is no fallback here.
        icon.showUser(model.user);
        name.setText(model.user.getDisplayName());
        ViewUtils.setRightDrawable(name, model.user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
    }

    @Override
    public void onClickItem(AttentionUserBean model, int position) {

    }

    @Override
    public void onLongClickItem(AttentionUserBean model, int position) {

    }

    public abstract void onClickIcon(AttentionUserBean model, int position);
}

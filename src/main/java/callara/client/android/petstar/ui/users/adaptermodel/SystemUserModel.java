/*
 * Abstract Epoxy list model for a row showing a system account's avatar and display name. bind
 * pushes the stored UserBean into the holder's views, and a tap on the row passes that user to
 * onClickItem, which each subclass must implement.
 */
package callara.client.android.petstar.ui.users.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class SystemUserModel extends YCEpoxyModelWithHolder<SystemUserModel.SystemUserHolder> {
    private UserBean user;

    public SystemUserModel(UserBean user) {
        this.user = user;
    }

    @Override
    protected SystemUserHolder createNewHolder() {
        return new SystemUserHolder();
    }

    @Override
    public void bind(SystemUserHolder holder) {
        holder.icon.showUser(user);
        holder.name.setText(user.getDisplayName());
        // The listener reads the user field when tapped, so after setup(newUser) a tap reports the
        // new user even before the row is rebound.
        holder.setItemOnClickListener(onClickItemListener);
    }

    private OnClickListener onClickItemListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            onClickItem(user);
        }
    };

    public abstract void onClickItem(UserBean user);

    /**
     * Only replaces the stored user; the views change on the next bind.
     */
    public void setup(UserBean user) {
        this.user = user;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.user_list_system_item;
    }

    class SystemUserHolder extends YCEpoxyHolder {
        UserAvatarView icon;
        TextView name;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            icon = (UserAvatarView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.nickname);
            // Caps the name at the screen width minus 140 dp, computed once per holder, so a long
            // name stays bounded whatever the device width.
            name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app,140));
        }
    }
}

/*
 * Draws a contact row for messaging: avatar, name, gender icon and an optional special-attention
 * badge, with avatar taps passed to onClickIcon. The constructor flag fixes for each item whether
 * the badge may appear at all; each update then decides, per user, whether it does. A null model
 * is accepted and clears the row.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

public abstract class MessageContactUserItem extends AdapterItem<UserBean> {
    public UserAvatarView icon;
    public TextView name;
    public ImageView specailIcon;

    /**
     * When false, the badge stays hidden for every user.
     */
    private boolean showSpecailIcon;

    public MessageContactUserItem(boolean showSpecailIcon) {
        this.showSpecailIcon = showSpecailIcon;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        specailIcon = (ImageView) root.findViewById(R.id.special_attention_icon);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        // Set once; the callback reads the current model and position when tapped.
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onClickIcon(model, position);
            }
        });
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.user_message_list_item_simple;
    }

    @Override
    public void onUpdateViews(UserBean model, int position) {
        super.onUpdateViews(model, position);

        if (model != null) {
            icon.showUser(model);
            name.setText(model.getDisplayName());
            // Users that UserController marks as special get no gender icon at all.
            if(UserController.getInstance().isSpecialUser(model.uid)) {
                ViewUtils.setRightDrawable(name, null);
            } else {
                ViewUtils.setRightDrawable(name, model.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
            }

            // The badge needs both the constructor flag and the user's special-attention flag.
            if (showSpecailIcon && model.isSpecialAttention()) {
                specailIcon.setVisibility(View.VISIBLE);
            } else {
                specailIcon.setVisibility(View.GONE);
            }
        } else {
            // With a null model, the avatar and name are cleared, the girl icon is still set, and
            // the badge is hidden.
            icon.showUser(null);
            name.setText(null);
            ViewUtils.setRightDrawable(name, R.drawable.icon_space_girl);

            specailIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickItem(UserBean model, int position) {

    }

    @Override
    public void onLongClickItem(UserBean model, int position) {

    }

    public abstract void onClickIcon(UserBean model, int position);

}

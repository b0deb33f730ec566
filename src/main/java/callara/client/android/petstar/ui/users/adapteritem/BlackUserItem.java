/*
 * Shows a display-only user row with an avatar image, a level badge, the name with a gender icon
 * and an optional city. It defines no callbacks and leaves both click handlers empty, so any
 * interaction has to come from the list that hosts it.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.LevelView;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

public class BlackUserItem extends AdapterItem<UserBean> {
    public FrescoImageView icon;
    public TextView name;
    public TextView location;
    public LevelView level;
    public View root;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        // The avatar here is a plain FrescoImageView given a URI, while the other rows use
        // UserAvatarView.showUser.
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        location = (TextView) root.findViewById(R.id.location);
        level = (LevelView) root.findViewById(R.id.level);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Applied in onSetViews, before any model is bound, with 140dp reserved for the icons
        // beside the name.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.black_user_list_item;
    }

    @Override
    public void onUpdateViews(UserBean model, int position) {
        super.onUpdateViews(model, position);
        // Loads the bean's big icon URI rather than going through the avatar view helper.
        icon.setImageURI(model.getBigIconUri());
        level.setLevel(model.level);
        name.setText(model.getDisplayName());
        ViewUtils.setRightDrawable(name, model.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);

        // The city stays hidden unless cityName is non-empty and cityId is positive; for example,
        // cityId -1 hides even a named city.
        if (!TextUtils.isEmpty(model.cityName) && model.cityId > 0) {
            location.setText(model.cityName);
            location.setVisibility(View.VISIBLE);
        } else {
            location.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickItem(UserBean model, int position) {

    }

    @Override
    public void onLongClickItem(UserBean model, int position) {

    }

}

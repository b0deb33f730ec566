/*
 * Fills one favorites-list row for a collected expert-help post without pictures: author avatar,
 * author name, post title and time. onUpdateViews first handles the edit-mode swap between the
 * avatar and the checkbox, then fills the post fields. Checkbox toggles are handed to the subclass
 * through delete or unDelete, followed by refreshAllCheckedButtonStatus.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.utils.ScreenUtils;

public abstract class MyFavoriteHelpItem extends AdapterItem<CollectBean> {

    public UserAvatarView icon;
    public TextView title;
    public TextView content;
    public TextView time;
    public CheckBox checkBox;

    @Override
    public int getLayoutResId() {
        return R.layout.my_facorite_list_item_expert_help;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        checkBox = (CheckBox) root.findViewById(R.id.check);
        title = (TextView) root.findViewById(R.id.title);
        content = (TextView) root.findViewById(R.id.content);
        time = (TextView) root.findViewById(R.id.time);
        // The width left for the title after 130 dp is set aside for the rest of the row.
        title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 130.0F));
    }

    @Override
    public void onUpdateViews(CollectBean model, int position) {
        super.onUpdateViews(model, position);
        time.setText(PetTimeUtils.timeFormat(model.createTime));
        // Detach the listener so restoring the checked state does not trigger it
        checkBox.setOnCheckedChangeListener(null);
        if (isEditMode()) {
            checkBox.setVisibility(View.VISIBLE);
            icon.setVisibility(View.INVISIBLE);
            // In edit mode the box mirrors isDelete on every bind, so it follows the subclass's
            // selection rather than its own previous state.
            if (isDelete(model)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        } else {
            checkBox.setVisibility(View.INVISIBLE);
            icon.setVisibility(View.VISIBLE);
        }
        ExpertHelpBean expertHelpBean = model.getExpertHelpBean();
        // Nothing below is set when the help bean is missing.
        if (expertHelpBean != null) {
            // showUser receives model.user even when it is null, while the title falls back to an
            // empty string.
            icon.showUser(model.user);
            title.setText(model.user != null ? model.user.getDisplayName() : "");
            content.setText(expertHelpBean.title);
        }
    }

    /**
     * Clicks and long clicks do nothing at this level.
     */
    @Override
    public void onClickItem(CollectBean model, int position) {
    }

    @Override
    public void onLongClickItem(CollectBean model, int position) {

    }

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking marks the entry and unchecking unmarks it. Both are followed by the refresh
            // call.
            if (isChecked) {
                delete(model);
            } else {
                unDelete(model);
            }
            refreshAllCheckedButtonStatus();
        }
    };

    /**
     * Read on every bind to choose between the checkbox and the avatar.
     */
    public abstract boolean isEditMode();

    public abstract void delete(CollectBean collectBean);

    public abstract void unDelete(CollectBean collectBean);

    public abstract boolean isDelete(CollectBean collectBean);

    public abstract void refreshAllCheckedButtonStatus();
}

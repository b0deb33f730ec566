/*
 * Binds one expert to a list row. The row shows an avatar, the expert's name with a gender icon to
 * its right, and the expert's title as the content line. The avatar view takes a UserBean, so a
 * new UserBean is built on each bind, carrying only the icon and a professional type of 2.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.utils.DrawableUtil;

/*
    专家列表
 */
public class ExpertItem extends AdapterItem<ExpertBean> {
    public UserAvatarView icon;
    public TextView name;
    public TextView content;

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (UserAvatarView)view.findViewById(R.id.icon);
        name = (TextView)view.findViewById(R.id.name);
        content = (TextView)view.findViewById(R.id.content);
    }

    @Override
    public void onUpdateViews(ExpertBean model, int position) {
        super.onUpdateViews(model, position);
        // Only two fields of this fresh bean are set. Anything else that showUser reads stays at
        // the UserBean constructor's defaults.
        UserBean userBean = new UserBean(); // 将ExpertBean转成UserBean
        userBean.setProfessionalType(2);
        userBean.setIcon(model.icon);
        icon.showUser(userBean);

        name.setText(model.name);
        content.setText(model.title);

        // Every case where isBoy returns false gets the girl icon. setCompoundDrawables draws with
        // the drawable's own bounds, so the drawable returned by DrawableUtil.getDrawable needs
        // its bounds set to appear.
        if (model.isBoy()){
            name.setCompoundDrawables(null, null, DrawableUtil.getDrawable(BaseApplication.app, R.drawable.icon_space_boy), null);    //设置label的icon
        }else {
            name.setCompoundDrawables(null, null, DrawableUtil.getDrawable(BaseApplication.app, R.drawable.icon_space_girl), null);    //设置label的icon
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_expert_list_item;
    }

    @Override
    public void onClickItem(ExpertBean model, int pos) {

    }

    @Override
    public void onLongClickItem(ExpertBean model, int pos) {

    }
}

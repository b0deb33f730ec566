/*
 * Fills a list row from a LikeUserBean with the bean's user, its creation time and the text of its
 * post. onBindViews only looks up the views. onUpdateViews sets the avatar listener when a user
 * exists, and gives the text a new tap listener that passes the bound bean and its post to
 * onClickDynamic. Avatar taps go to onClickIcon.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.LikeUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class ShareLikeTextMessageItem extends AdapterItem<LikeUserBean> {

    public UserAvatarView icon;
    public TextView name;
    public TextView content;
    public TextView time;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        time = (TextView) root.findViewById(R.id.time);
        content = (TextView) root.findViewById(R.id.content);
        // Caps the nickname at the screen width minus 180 dp. On a 1080 px screen where dp2px
        // gives 540 px, the cap is 540 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 180));
    }

    @Override
    public void onUpdateViews(final LikeUserBean model, int position) {
        super.onUpdateViews(model, position);

        UserBean userBean = model.user;
        if (userBean != null) {
            icon.showUser(userBean);
            // The shared listener is set only on binds that have a user; re-setting the same
            // object adds no extra handler.
            icon.setOnClickListener(mOnClickListener);
            name.setText(userBean.getDisplayName());
        }

        // The time shows whether or not the bean has a user.
        time.setText(PetTimeUtils.timeFormat(model.createTime));

        if (model.post != null) {
            content.setText(model.post.getContent());
            // The listener is created per bind so it captures this bind's final model parameter
            // and reports that bean with its post.
            content.setOnClickListener(new OnNotFastClickListener() {

                @Override
                public void onSafeClickNotFast(View v) {
                    onClickDynamic(model, model.post);
                }
            });
        } else {
            // Without a post, both the text and the tap handler are cleared so a previous post's
            // text and action do not remain.
            content.setText("");
            content.setOnClickListener(null);
        }
    }

    /**
     * Row taps and long presses do nothing; the avatar and the content text carry the actions.
     */
    @Override
    public void onClickItem(LikeUserBean model, int positon) {

    }

    @Override
    public void onLongClickItem(LikeUserBean model, int positon) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.user_share_like_list_item_text;
    }

    public abstract void onClickIcon(LikeUserBean model);

    public abstract void onClickDynamic(LikeUserBean model, DynamicBean dynamicBean);

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            // Reads the inherited model field at tap time rather than the bean captured by the
            // content listener.
            onClickIcon(model);
        }
    };
}

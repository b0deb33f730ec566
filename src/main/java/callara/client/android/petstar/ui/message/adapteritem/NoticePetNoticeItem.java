/*
 * Fills a list row from a NoticeModel that carries a NoticeMaintainBean. onBindViews looks up the
 * row's views once and wires the avatar listener. onUpdateViews then fills the name, avatar and
 * time from the model's user, and the text from the maintain payload. Only the avatar reacts to
 * taps, and it hands a model to the subclass through onClickIcon.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NoticeMaintainBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

public abstract class NoticePetNoticeItem extends AdapterItem<NoticeModel> {

    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView content;
    public FrescoImageView img;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        time = (TextView) root.findViewById(R.id.time);
        content = (TextView) root.findViewById(R.id.content);
        img = (FrescoImageView) root.findViewById(R.id.img);
        // Caps the name width at the screen width minus 200 dp. For example, on a 1080 px screen
        // where dp2px turns 200 into 600 px, the cap is 480 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 200));

        // The listener is attached once per bound view rather than on each update, so it cannot
        // capture a particular notice and has to read one when tapped.
        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(NoticeModel model, int position) {
        super.onUpdateViews(model, position);
        UserBean userBean = model.getUserBean();
        // Name, avatar and time are all set only when the model has a user; otherwise these three
        // views are left untouched.
        if (userBean != null) {
            name.setText(userBean.getDisplayName());
            icon.showUser(userBean);
            time.setText(PetTimeUtils.timeFormat(model.getTime()));
        }

        NoticeMaintainBean noticeMaintainBean = (model.getMaintainNoticeBean());
        if (noticeMaintainBean != null) {
            // When the maintain payload exists, the picture view is hidden and the payload's
            // content is shown after passing through Helper.fromHtml.
            img.setVisibility(View.GONE);
            content.setText(Helper.fromHtml(noticeMaintainBean.content));
        }
    }

    /**
     * Row taps and long presses do nothing here; the avatar is the only tap target in this row.
     */
    @Override
    public void onClickItem(NoticeModel model, int positon) {
    }

    @Override
    public void onLongClickItem(NoticeModel model, int positon) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.notice_list_item_pet_notice;
    }

    public abstract void onClickIcon(NoticeModel model);

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            // Passes the inherited model field as it stands at tap time; taps on any other view
            // are ignored.
            if (v == icon) {
                onClickIcon(model);
            }
        }
    };
}

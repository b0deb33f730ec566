/*
 * Abstract list-row item that shows a NoticeModel announcing that a friend joined or was added. It
 * fills the name, avatar and time from the notice's user. Then, when an add-friend payload exists,
 * it blanks the name and shows that payload's content text. Views are found once in onBindViews,
 * and only avatar taps reach the subclass through onClickIcon.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NoticeAddFriendBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

public abstract class NoticeFriendJoinItem extends AdapterItem<NoticeModel> {

    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView content;
    public FrescoImageView img;

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            if (view == icon) {
                onClickIcon(model);
            }
        }
    };

    public NoticeFriendJoinItem() {

    }

    @Override
    public void onBindViews(View convertView) {
        super.onBindViews(convertView);

        icon = (UserAvatarView) convertView.findViewById(R.id.icon);
        name = (TextView) convertView.findViewById(R.id.name);
        time = (TextView) convertView.findViewById(R.id.time);
        content = (TextView) convertView.findViewById(R.id.content);
        img= (FrescoImageView) convertView.findViewById(R.id.img);

        // This uses the same 200 dp cap as the follow item; for a 1080 px screen where dp2px gives
        // 600 px, the name may be 480 px wide.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 200));
        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(NoticeModel notice, int position) {
        super.onUpdateViews(notice, position);

        // The user and the add-friend payload are handled independently, so either can be absent
        // without skipping the other.
        UserBean user = notice.getUserBean();
        if (user != null) {
            name.setText(user.getDisplayName());
            icon.showUser(user);
            time.setText(PetTimeUtils.timeFormat(notice.getTime()));
        }

        NoticeAddFriendBean  addFriendNoticeBean =notice.getAddFriendNoticeBean();
        if (addFriendNoticeBean!=null)
        {
            // This runs after the user block, so for any notice with an add-friend payload the
            // name set above is overwritten with empty text.
            name.setText("");
            // content is only set here, so a notice without the payload keeps the content text
            // from an earlier bind.
            content.setText(addFriendNoticeBean.content);
        }
    }

    public abstract void onClickIcon(NoticeModel notice);

    @Override
    public void onClickItem(NoticeModel notice, int position) {
    }

    @Override
    public void onLongClickItem(NoticeModel notice, int position) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.notice_list_item_friend_join_youchong;
    }
}

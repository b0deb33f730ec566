/*
 * Fills a list row from a NoticeModel that carries a NoticeSystemUserBean. The row shows avatar,
 * name, time, text and an optional picture. onBindViews looks up the views and wires the avatar
 * listener once. onUpdateViews fills the header from the model's user and shows the picture only
 * when the bean has an image URL. Avatar taps go to the subclass's onClickIcon.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NoticeSystemUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class NoticeSystemItem extends AdapterItem<NoticeModel> {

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
        // Caps the name width at the screen width minus 200 dp. On a 1080 px screen where dp2px
        // gives 600 px, that is 480 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 200));

        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(NoticeModel model, int position) {
        super.onUpdateViews(model, position);
        UserBean userBean = model.getUserBean();
        // Name, avatar and time are set together and only when a user exists.
        if (userBean != null) {
            name.setText(userBean.getDisplayName());
            icon.showUser(userBean);
            time.setText(PetTimeUtils.timeFormat(model.getTime()));
        }

        NoticeSystemUserBean noticeSystemUserBean = model.getSystemUserNoticeBean();
        if (noticeSystemUserBean != null) {
            // TextUtils.isEmpty counts both null and an empty string as no image, so either one
            // hides the picture. Otherwise the view is made visible again, since an earlier bind
            // may have hidden it. The image is then loaded from the URL that
            // ImageDisplayer.getWebP160PicUrl derives from imageUrl, parsed by UriUtils.
            if (TextUtils.isEmpty(noticeSystemUserBean.imageUrl)) {
                img.setVisibility(View.GONE);
            } else {
                img.setVisibility(View.VISIBLE);
                img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(noticeSystemUserBean.imageUrl)));
            }
            // The text is set after the picture decision and runs through Helper.fromHtml whether
            // or not there is an image.
            content.setText(Helper.fromHtml(noticeSystemUserBean.content));
        }
    }

    /**
     * Row taps and long presses do nothing; the avatar is the only action.
     */
    @Override
    public void onClickItem(NoticeModel model, int positon) {
    }

    @Override
    public void onLongClickItem(NoticeModel model, int positon) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.notice_list_item_system_user;
    }

    public abstract void onClickIcon(NoticeModel model);

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            // Hands the inherited model field to onClickIcon when the avatar is tapped; other
            // views are ignored.
            if (v == icon) {
                onClickIcon(model);
            }
        }
    };
}

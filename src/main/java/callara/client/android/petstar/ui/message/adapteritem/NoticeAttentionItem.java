/*
 * Abstract list-row item that shows a NoticeModel as a follow notification: the sender's name,
 * avatar and time, a fixed message string and, when known, the sender's city. onBindViews finds
 * the views and attaches the click listener once; onUpdateViews fills them for each notice. Only
 * avatar taps reach the subclass, through onClickIcon.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class NoticeAttentionItem extends AdapterItem<NoticeModel> {

    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView content;
    public TextView location;

    /**
     * Checks identity against icon, the only view this class registers it on; name gets no
     * listener here.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            if (view == icon) {
                onClickIcon(model);
            }
        }
    };

    public NoticeAttentionItem() {

    }

    @Override
    public void onBindViews(View convertView) {
        super.onBindViews(convertView);

        icon = (UserAvatarView) convertView.findViewById(R.id.icon);
        name = (TextView) convertView.findViewById(R.id.name);
        time = (TextView) convertView.findViewById(R.id.time);
        content = (TextView) convertView.findViewById(R.id.content);
        location = (TextView) convertView.findViewById(R.id.location);

        // The nickname width is capped at the screen width minus 200 dp, 20 dp less deduction than
        // the review item uses.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 200));
        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(NoticeModel notice, int position) {
        super.onUpdateViews(notice, position);

        UserBean user = notice.getUserBean();
        // Every view update sits under this check, so a notice without a user leaves the whole row
        // as it was last bound.
        if (user != null) {
            name.setText(user.getDisplayName());
            icon.showUser(user);
            time.setText(PetTimeUtils.timeFormat(notice.getTime()));
            content.setText(PetStringUtil.getString(R.string.pet_text_816));
            // The city shows only when it has a name and a positive id. A name with id 0 still
            // hides the view with GONE, which also removes its space.
            if (!TextUtils.isEmpty(user.cityName) && user.cityId > 0) {
                location.setText(user.cityName);
                location.setVisibility(View.VISIBLE);
            } else {
                location.setVisibility(View.GONE);
            }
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
        return R.layout.notice_list_item_attention;
    }
}

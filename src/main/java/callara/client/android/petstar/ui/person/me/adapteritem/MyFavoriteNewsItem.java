/*
 * Renders one favorited news entry in the favorites list, using the same edit-mode checkbox flow
 * as the moment row. onBindViews finds the views once, and onUpdateViews fills them from the
 * CollectBean's news data on each bind. The abstract hooks hand selection state to the host, which
 * must answer isDelete consistently with what delete and unDelete record.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

/**
 * 收藏列表中的资讯条目
 */
public abstract class MyFavoriteNewsItem extends AdapterItem<CollectBean> {
    public UserAvatarView icon;
    public CheckBox checkBox;
    public TextView title;
    public TextView content;
    public TextView time;
    public FrescoImageView image;

    /**
     * Attached only while in edit mode. A tap marks or unmarks the inherited model entry, then
     * asks the host to refresh all rows' checkboxes.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                delete(model);
            } else {
                unDelete(model);
            }
            refreshAllCheckedButtonStatus();
        }
    };

    @Override
    public void onBindViews(View convertView) {
        super.onBindViews(convertView);
        icon = (UserAvatarView) convertView.findViewById(R.id.icon);
        checkBox = (CheckBox) convertView.findViewById(R.id.check);
        title = (TextView) convertView.findViewById(R.id.title);
        content = (TextView) convertView.findViewById(R.id.content);
        time = (TextView) convertView.findViewById(R.id.time);
        // Leaves 130dp of row width for the other views. The title's maximum is the screen width
        // minus that amount in pixels.
        title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 130));
        image = (FrescoImageView) convertView.findViewById(R.id.image);
    }

    @Override
    public void onUpdateViews(CollectBean model, int position) {
        super.onUpdateViews(model, position);

        time.setText(PetTimeUtils.timeFormat(model.createTime));

        // Detaching first keeps setChecked on a reused row from triggering delete or unDelete.
        checkBox.setOnCheckedChangeListener(null);
        if (isEditMode()) {
            checkBox.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the avatar's space so the layout does not shift between modes.
            icon.setVisibility(View.INVISIBLE);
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

        NewsInfoBean newsInfoBean = model.getNewsInfoBean();
        // Without news data, only the time and checkbox are updated.
        if (newsInfoBean != null) {
            icon.showUser(model.user);
            if (!TextUtils.isEmpty(newsInfoBean.image)) {
                image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(newsInfoBean.image)));
            } else {
                // A null URI clears the thumbnail when the news item has no image path.
                image.setImageURI((Uri) null);
            }
            // The heading is the collecting user's display name, and the news headline goes into
            // the content line.
            title.setText(model.user.getDisplayName());
            content.setText(newsInfoBean.title);
        }
    }

    /**
     * Clicks and long clicks are ignored at this level.
     */
    @Override
    public void onClickItem(CollectBean model, int position) {
    }

    @Override
    public void onLongClickItem(CollectBean model, int position) {
    }

    /**
     * Host-supplied hooks: edit-mode state, the marked-for-deletion check, marking, unmarking, and
     * a refresh of all rows.
     */
    public abstract boolean isEditMode();

    public abstract boolean isDelete(CollectBean data);

    public abstract void delete(CollectBean data);

    public abstract void unDelete(CollectBean data);

    public abstract void refreshAllCheckedButtonStatus();

    @Override
    public int getLayoutResId() {
        return R.layout.my_facorite_list_item_news;
    }
}

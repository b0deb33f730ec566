/*
 * Renders one favorited school article in the favorites list. It reads the same news data as the
 * news row, but shows a fixed school icon and a fixed string-resource heading instead of the
 * collecting user, with the article title below. Views are found once in onBindViews and refilled
 * in onUpdateViews. The edit-mode checkbox forwards taps to abstract hooks through which the host
 * keeps the set of entries marked for deletion.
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
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.FrescoUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

/**
 * 收藏列表中的学堂资讯条目
 */
public abstract class MyFavoriteStudyItem extends AdapterItem<CollectBean> {
    public UserAvatarView icon;
    public CheckBox checkBox;
    public TextView title;
    public TextView content;
    public TextView time;
    public FrescoImageView image;

    /**
     * Attached only in edit mode. A tap marks or unmarks the inherited model entry, then asks the
     * host to refresh all rows.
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
        // The title may use the screen width minus the pixel size of 130dp, leaving room for the
        // icon and other row content.
        title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 130));
        image = (FrescoImageView) convertView.findViewById(R.id.image);
    }

    @Override
    public void onUpdateViews(CollectBean model, int position) {
        super.onUpdateViews(model, position);

        time.setText(PetTimeUtils.timeFormat(model.createTime));

        // Detaching before setChecked keeps the restored state of a reused row from calling delete
        // or unDelete. Outside edit mode it stays detached.
        checkBox.setOnCheckedChangeListener(null);
        if (isEditMode()) {
            checkBox.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the icon's space, so the row does not shift.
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
        if (newsInfoBean != null) {
            // The icon is always the bundled school drawable here, not the collecting user's
            // avatar.
            icon.showIcon(FrescoUtils.getUriFromRes(R.drawable.ic_pet_school));
            if (!TextUtils.isEmpty(newsInfoBean.image)) {
                image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(newsInfoBean.image)));
            } else {
                // A null URI clears any thumbnail left from a reused row when the article has no
                // image path.
                image.setImageURI((Uri) null);
            }
            // The heading is a fixed string resource; the article title goes into the content
            // line.
            title.setText(PetStringUtil.getString(R.string.pet_text_665));
            content.setText(newsInfoBean.title);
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

    /**
     * Host-supplied hooks: edit-mode state, whether an entry is marked, marking, unmarking, and
     * refreshing every row's checkbox.
     */
    public abstract boolean isEditMode();

    public abstract boolean isDelete(CollectBean data);

    public abstract void delete(CollectBean data);

    public abstract void unDelete(CollectBean data);

    public abstract void refreshAllCheckedButtonStatus();

    @Override
    public int getLayoutResId() {
        return R.layout.my_facorite_list_item_study;
    }
}

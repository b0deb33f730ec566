/*
 * Renders one favorited moment post in the favorites list and lets the host mark it for deletion.
 * onBindViews looks up the row's views once, and onUpdateViews refills them from a CollectBean on
 * each bind, choosing a text, image or video layout. Selection state is not kept here. The five
 * abstract hooks let the host report edit mode, say whether an entry is marked, record marks and
 * unmarks, and refresh the other rows after each toggle.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

/**
 * 收藏列表中的动态帖子条目
 */
public abstract class MyFavoriteMomentItem extends AdapterItem<CollectBean> {
    public UserAvatarView icon;
    public CheckBox checkBox;
    public TextView title;
    public TextView content;
    public TextView time;
    public FrescoImageView image;
    public ImageView videoFlag;
    public View imageLayout;

    /**
     * Fires only on user taps in edit mode, because onUpdateViews detaches it before setting the
     * check state. It acts on the inherited model field at the moment of the tap, marks or unmarks
     * that entry, and then asks the host to refresh every row's checkbox.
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
        // Caps the title at the screen width minus the pixel size of 130dp. On a 1080px-wide
        // screen where 130dp is 390px, the title can be at most 690px wide.
        title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 130));
        image = (FrescoImageView) convertView.findViewById(R.id.image);
        videoFlag = (ImageView) convertView.findViewById(R.id.video_flag);
        imageLayout = convertView.findViewById(R.id.img_layout);
    }

    @Override
    public void onUpdateViews(CollectBean model, int position) {
        super.onUpdateViews(model, position);

        time.setText(PetTimeUtils.timeFormat(model.createTime));

        // The listener is removed before any setChecked call, so restoring a reused row's check
        // state does not itself call delete or unDelete. In normal mode it stays removed, so the
        // hidden box cannot change the selection.
        checkBox.setOnCheckedChangeListener(null);
        if (isEditMode()) {
            checkBox.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the avatar's space, so the row does not shift when
            // the checkbox and avatar swap.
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

        MomentPostBean momentPostBean = model.getMomentPostBean();
        if (momentPostBean != null) {
            title.setText(model.user != null ? model.user.getDisplayName() : "");
            content.setText(momentPostBean.content);
            // Text posts hide the whole thumbnail area. Image and video posts show the first
            // image, converted through ImageDisplayer.getWebP160PicUrl, and the play flag is
            // visible only for video.
            if (momentPostBean.isText()) {
                imageLayout.setVisibility(View.GONE);
            } else if (momentPostBean.isImage()) {
                imageLayout.setVisibility(View.VISIBLE);
                videoFlag.setVisibility(View.GONE);
                if (momentPostBean.hasImage()) {
                    ImageUrlBean imageUrlBean = momentPostBean.getImages().get(0);
                    String url = ImageDisplayer.getWebP160PicUrl(imageUrlBean.image);
                    image.setImageURI(UriUtils.parseUri(url));
                } else {
                    // With no image, Uri.EMPTY replaces any picture left from a reused row.
                    image.setImageURI(Uri.EMPTY);
                }
            } else if (momentPostBean.isVideo()) {
                imageLayout.setVisibility(View.VISIBLE);
                videoFlag.setVisibility(View.VISIBLE);
                if (momentPostBean.hasImage()) {
                    ImageUrlBean imageUrlBean = momentPostBean.getImages().get(0);
                    String url = ImageDisplayer.getWebP160PicUrl(imageUrlBean.image);
                    image.setImageURI(UriUtils.parseUri(url));
                } else {
                    image.setImageURI(Uri.EMPTY);
                }
            }
            // The avatar is refreshed only when moment data is present; otherwise only the time
            // and checkbox change.
            icon.showUser(model.user != null ? model.user : null);
        }
    }

    /**
     * Taps and long presses do nothing here; the row reacts only through its checkbox.
     */
    @Override
    public void onClickItem(CollectBean model, int position) {
    }

    @Override
    public void onLongClickItem(CollectBean model, int position) {
    }

    /**
     * Implemented by the host, which owns the set of entries marked for deletion. isDelete must
     * agree with what delete and unDelete record, or rebinding shows the wrong check state.
     */
    public abstract boolean isEditMode();

    public abstract boolean isDelete(CollectBean data);

    public abstract void delete(CollectBean data);

    public abstract void unDelete(CollectBean data);

    public abstract void refreshAllCheckedButtonStatus();

    @Override
    public int getLayoutResId() {
        return R.layout.my_facorite_list_item_moment_post;
    }
}

/*
 * Fills one favorites-list row for a collected article post. onBindViews looks up the views once.
 * onUpdateViews then sets the time, swaps the avatar for a checkbox in edit mode, and fills in the
 * article fields. The selection lives in the subclass: isDelete supplies the checked state on each
 * bind, and the checkbox listener reports each toggle through delete or unDelete before calling
 * refreshAllCheckedButtonStatus.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class MyFavoriteArticleItem extends AdapterItem<CollectBean> {

    public UserAvatarView icon;
    public TextView title;
    public TextView name;
    public TextView content;
    public TextView time;
    public FrescoImageView image;
    public CheckBox checkBox;

    @Override
    public int getLayoutResId() {
        return R.layout.my_facorite_list_item_article;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        checkBox = (CheckBox) root.findViewById(R.id.check);
        title = (TextView) root.findViewById(R.id.title);
        name = (TextView) root.findViewById(R.id.name);
        content = (TextView) root.findViewById(R.id.content);
        time = (TextView) root.findViewById(R.id.time);
        // Caps the title at the screen width minus 130 dp. For example, on a 1080-px-wide screen
        // where 130 dp converts to 390 px, the title can grow to at most 690 px.
        title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 130.0F));
        image = (FrescoImageView) root.findViewById(R.id.image);
    }

    @Override
    public void onUpdateViews(CollectBean model, int position) {
        super.onUpdateViews(model, position);
        time.setText(PetTimeUtils.timeFormat(model.createTime));
        // Detach the listener so restoring the checked state does not trigger it
        checkBox.setOnCheckedChangeListener(null);
        // The hidden view is set INVISIBLE rather than GONE, so it keeps its space and the row
        // does not reflow when edit mode toggles.
        if (isEditMode()) {
            checkBox.setVisibility(View.VISIBLE);
            icon.setVisibility(View.INVISIBLE);
            if (isDelete(model)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            // The listener is attached only in edit mode, so outside edit mode a toggle reaches no
            // subclass method.
            checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        } else {
            checkBox.setVisibility(View.INVISIBLE);
            icon.setVisibility(View.VISIBLE);
        }
        MomentPostBean momentPostBean = model.getMomentPostBean();
        // With no post or no article, the method returns early. Name, title, content, image and
        // avatar then keep whatever they last showed.
        if (momentPostBean == null || momentPostBean.getArticleBean() == null) {
            return;
        }
        name.setText(model.user != null ? model.user.getDisplayName() : "");
        title.setText(momentPostBean.getArticleBean().title);
        content.setText(momentPostBean.getArticleBean().summary);
        // Both checks must pass before get(0) is read. Otherwise Uri.EMPTY clears the picture.
        if (momentPostBean.isImage() && momentPostBean.hasImage()) {
            image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(momentPostBean.getImages().get(0).image)));
        } else {
            image.setImageURI(Uri.EMPTY);
        }
        icon.showUser(model.user != null ? model.user : null);

    }

    @Override
    public void onClickItem(CollectBean model, int position) {
    }

    @Override
    public void onLongClickItem(CollectBean model, int position) {

    }

    /**
     * Built once per item. It acts on the model field from the base class, not on a parameter of
     * the callback.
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

    public abstract boolean isEditMode();

    public abstract boolean isDelete(CollectBean collectBean);

    /**
     * Called when this row's box becomes checked. unDelete is called when it is cleared.
     */
    public abstract void delete(CollectBean collectBean);

    public abstract void unDelete(CollectBean collectBean);

    public abstract void refreshAllCheckedButtonStatus();
}

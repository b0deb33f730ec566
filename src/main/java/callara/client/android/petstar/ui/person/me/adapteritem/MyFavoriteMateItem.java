/*
 * Fills one favorites-list row for a collected mate post: author avatar and name, first picture,
 * post text and time. onBindViews looks up the views once. onUpdateViews swaps the avatar and the
 * checkbox by edit mode, then fills the mate fields. The subclass keeps track of which entries are
 * marked and is told of each toggle, after which refreshAllCheckedButtonStatus runs.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class MyFavoriteMateItem extends AdapterItem<CollectBean> {

    public UserAvatarView icon;
    public TextView title;
    public TextView content;
    public TextView time;
    public FrescoImageView image;
    public CheckBox checkBox;

    @Override
    public int getLayoutResId() {
        return R.layout.my_facorite_list_item_mate;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        checkBox = (CheckBox) root.findViewById(R.id.check);
        title = (TextView) root.findViewById(R.id.title);
        content = (TextView) root.findViewById(R.id.content);
        time = (TextView) root.findViewById(R.id.time);
        // For example, on a 720-px-wide screen where 130 dp converts to 260 px, the title is
        // capped at 460 px.
        title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 130.0F));
        image = (FrescoImageView) root.findViewById(R.id.image);
    }

    @Override
    public void onUpdateViews(CollectBean model, int position) {
        super.onUpdateViews(model, position);
        time.setText(PetTimeUtils.timeFormat(model.createTime));
        // Detach the listener so restoring the checked state does not trigger it
        checkBox.setOnCheckedChangeListener(null);
        if (isEditMode()) {
            checkBox.setVisibility(View.VISIBLE);
            icon.setVisibility(View.INVISIBLE);
            if (isDelete(model)) {
                // The box is set from isDelete while no listener is attached, so restoring it
                // calls neither delete nor unDelete.
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            // Attached only in edit mode, so outside edit mode toggles reach no subclass method.
            checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        } else {
            checkBox.setVisibility(View.INVISIBLE);
            icon.setVisibility(View.VISIBLE);
        }
        MateDetailBean mateDetailBean = model.getMateDetailBean();
        // With no mate bean, avatar, title, image and content keep their previous values.
        if (mateDetailBean != null) {
            icon.showUser(model.user);
            // The title falls back to an empty string when there is no user; showUser still
            // receives model.user as is.
            title.setText(model.user != null ? model.user.getDisplayName() : "");
            // The null and size checks guard get(0). With no URLs, the image view is cleared.
            if (mateDetailBean.imageUrls != null && mateDetailBean.imageUrls.size() > 0) {
                image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mateDetailBean.imageUrls.get(0))));
            } else {
                image.setImageURI((Uri) null);
            }
            // The post text goes in content.
            content.setText(mateDetailBean.content);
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

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Marks the entry when it is checked and unmarks it otherwise. The refresh runs after
            // either case.
            if (isChecked) {
                delete(model);
            } else {
                unDelete(model);
            }
            refreshAllCheckedButtonStatus();
        }
    };

    /**
     * Read on every bind to decide which of the checkbox and the avatar is visible.
     */
    public abstract boolean isEditMode();

    public abstract void delete(CollectBean collectBean);

    public abstract void unDelete(CollectBean collectBean);

    public abstract boolean isDelete(CollectBean collectBean);

    /**
     * Called after each checkbox toggle, once delete or unDelete has run.
     */
    public abstract void refreshAllCheckedButtonStatus();
}

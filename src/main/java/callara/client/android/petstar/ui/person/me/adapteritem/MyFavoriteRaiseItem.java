/*
 * Renders one favorited raising article in the favorites list as a plain icon, a thumbnail, the
 * article title and the collect time. onBindViews finds the views once, and onUpdateViews refills
 * them on each bind. When the host reports edit mode, a checkbox replaces the icon, and its taps
 * go to the abstract delete and unDelete hooks, after which the host refreshes all rows. Unlike
 * the other favorite rows, it has no author title line.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

/**
 * 收藏列表中的饲养文章条目
 */
public abstract class MyFavoriteRaiseItem extends AdapterItem<CollectBean> {
    public ImageView icon;
    public CheckBox checkBox;
    public TextView content;
    public TextView time;
    public FrescoImageView image;

    /**
     * Only attached in edit mode. It marks or unmarks the inherited model entry, then asks the
     * host to refresh every row's check state.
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
        icon = (ImageView) convertView.findViewById(R.id.icon);
        checkBox = (CheckBox) convertView.findViewById(R.id.check);
        content = (TextView) convertView.findViewById(R.id.content);
        time = (TextView) convertView.findViewById(R.id.time);
        image = (FrescoImageView) convertView.findViewById(R.id.image);
    }

    @Override
    public void onUpdateViews(CollectBean model, int position) {
        super.onUpdateViews(model, position);

        time.setText(PetTimeUtils.timeFormat(model.createTime));

        // Removing the listener before setChecked stops a reused row's restored state from calling
        // delete or unDelete. In normal mode it stays removed.
        checkBox.setOnCheckedChangeListener(null);
        if (isEditMode()) {
            checkBox.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the icon's space, so swapping it with the checkbox does not move the
            // content.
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

        // Without article data, only the time and checkbox are refreshed.
        RaiseArticleBean raiseArticleBean = model.getRaiseArticleBean();
        if (raiseArticleBean != null) {
            // The thumbnail is set when an image path is present and cleared otherwise.
            if (!TextUtils.isEmpty(raiseArticleBean.image)) {
                image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(raiseArticleBean.image)));
            } else {
                image.setImageURI((Uri) null);
            }
            // The article title is the row's only text besides the time.
            content.setText(raiseArticleBean.title);
        }
    }

    /**
     * Clicks and long clicks are ignored; the row reacts only through its checkbox.
     */
    @Override
    public void onClickItem(CollectBean model, int position) {
    }

    @Override
    public void onLongClickItem(CollectBean model, int position) {
    }

    /**
     * The host owns the marked set, and isDelete must reflect what delete and unDelete record, or
     * rebinding shows the wrong check state.
     */
    public abstract boolean isEditMode();

    public abstract boolean isDelete(CollectBean data);

    public abstract void delete(CollectBean data);

    public abstract void unDelete(CollectBean data);

    public abstract void refreshAllCheckedButtonStatus();

    @Override
    public int getLayoutResId() {
        return R.layout.my_facorite_list_item_raise;
    }
}

/*
 * Binds one shop record to a list row. onBindViews looks up the icon, name, tag, category and
 * distance views, and onUpdateViews fills them from a BusinessInfoBean. The icon is loaded through
 * ImageDisplayer.getSS300PicUrl, or a default drawable is used when the shop has none, and one of
 * two tags is shown depending on businessFlag.
 */
package callara.client.android.petstar.ui.services.cityshop.adapteritem;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.java.UriUtils;

public class CityShopItem extends AdapterItem<BusinessInfoBean> {
    private FrescoImageView icon;
    private TextView name;
    private TextView tagTv;
    private TextView type;
    private TextView distance;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_shop_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        tagTv = (TextView) root.findViewById(R.id.tag);
        type = (TextView) root.findViewById(R.id.type);
        distance = (TextView) root.findViewById(R.id.distance);
    }

    @Override
    public void onUpdateViews(BusinessInfoBean model, int position) {
        super.onUpdateViews(model, position);
        // A null or empty icon falls back to the local failure drawable instead of building a URL
        // from nothing.
        if(!TextUtils.isEmpty(model.icon)){
           icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(model.icon)));
        } else {
           icon.setImageURI(UriUtils.newWithResourceId(R.drawable.ic_shop_fail_default));
        }
        name.setText(model.name);
        type.setText(model.categoryDesc);
        // The raw distance is formatted by LocationUtils.covertSelfDistance; this item does no
        // unit conversion itself.
        distance.setText(LocationUtils.covertSelfDistance(model.distance));
        // businessFlag 1 shows the high-quality-merchant tag with its background, 2 shows the
        // recommended-merchant tag with another background, and any other value hides the tag.
        // Every branch sets visibility, so a later call with another model resets what an earlier
        // one showed.
        if(model.businessFlag == 1) {
            tagTv.setVisibility(View.VISIBLE);
            tagTv.setText(PetStringUtil.getString(R.string.shop_high_quality_merchant));
            tagTv.setBackground(ContextCompat.getDrawable(BaseApplication.app,R.drawable.raise_shop_tag_high_quality_bg));
        } else if(model.businessFlag == 2) {
            tagTv.setVisibility(View.VISIBLE);
            tagTv.setText(PetStringUtil.getString(R.string.shop_recommend_merchant));
            tagTv.setBackground(ContextCompat.getDrawable(BaseApplication.app,R.drawable.raise_shop_recommend_tag_bg));
        } else {
            tagTv.setVisibility(View.GONE);
        }
    }

    /**
     * Click and long click are both empty here, so the row reacts to neither unless something
     * outside this item handles it.
     */
    @Override
    public void onLongClickItem(BusinessInfoBean model, int position) {

    }

    @Override
    public void onClickItem(BusinessInfoBean model, int position) {
    }
}

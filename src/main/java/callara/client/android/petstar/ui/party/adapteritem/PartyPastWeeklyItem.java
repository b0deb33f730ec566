/*
 * Shows one past weekly party as a cover image above a title. onUpdateViews takes the cover URL,
 * rewrites it through ImageDisplayer.getWebPPicUrl when ResourceUtils.isHttpScheme accepts it and
 * uses other values unchanged, fixes the image to a 2.6 aspect ratio, and sets the title. Row
 * click and long click do nothing here.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.PartyPastWeeklyBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class PartyPastWeeklyItem extends AdapterItem<PartyPastWeeklyBean> {

    public FrescoImageView mIcon;
    public TextView mTitle;

    @Override
    public void onBindViews(View convertView) {
        super.onBindViews(convertView);
        mIcon = (FrescoImageView) convertView.findViewById(R.id.img);
        mTitle = (TextView) convertView.findViewById(R.id.title);

    }

    @Override
    public void onUpdateViews(PartyPastWeeklyBean model, int position) {
        super.onUpdateViews(model,position);
        // A null model leaves the views untouched, so a recycled row keeps whatever it showed
        // before.
        if(model != null) {
            String picUrl = model.coverImage;
            if (ResourceUtils.isHttpScheme(picUrl)) {
                picUrl = ImageDisplayer.getWebPPicUrl(picUrl);
            }
            // The ratio is set on each update, before the image is loaded.
            mIcon.setAspectRatio(2.6f);
            mIcon.setImageURI(UriUtils.parseUri(picUrl));
            mTitle.setText(model.title);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.party_past_weekly_list_item;
    }

    @Override
    public void onClickItem(PartyPastWeeklyBean model, int position) {

    }

    @Override
    public void onLongClickItem(PartyPastWeeklyBean model, int position) {

    }
}

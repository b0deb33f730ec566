/*
 * Cell for one gift in a list where one gift can be selected; it shows the gift's icon, name and
 * count. The selected gift swaps its info panel for a panel showing the charm it adds. The
 * selection is read from the subclass through getSelectGiftBean on every update and matched by
 * giftId.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class GiftItem extends AdapterItem<GiftBean> {
    View giftInfoView;
    View giftCharmView;
    FrescoImageView giftIconView;
    TextView giftNameView;
    TextView giftNumView;
    TextView giftCharmValueView;

    int viewType = 0;
    public GiftItem(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        giftInfoView = rootView.findViewById(R.id.gift_info_layout);
        giftCharmView = rootView.findViewById(R.id.gift_charm_layout);
        giftIconView = (FrescoImageView) rootView.findViewById(R.id.gift_icon);
        giftNameView = (TextView) rootView.findViewById(R.id.gift_name);
        giftNumView = (TextView) rootView.findViewById(R.id.gift_num);
        giftCharmValueView = (TextView) rootView.findViewById(R.id.gift_charm_value);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
    }

    @Override
    public void onUpdateViews(GiftBean item, int position) {
        super.onUpdateViews(item, position);

        // The selection is read on each update, so changing it only needs the cells to be rebound.
        GiftBean selectItem = getSelectGiftBean();
        giftIconView.setImageURI(UriUtils.parseUri(item.icon));
        giftNameView.setText(item.giftName);
        giftNumView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2082), item.giftCount));

        // Charm gained is the count times the per-gift charm; for example, giftCount 3 with
        // charmValue 10 shows "+30".
        giftCharmValueView.setText("+" + String.valueOf(item.giftCount * item.charmValue));

        // Exactly one of the two panels is visible. A null selection shows the info panel in every
        // cell.
        if(selectItem != null && item.giftId == selectItem.giftId){
            giftInfoView.setVisibility(View.GONE);
            giftCharmView.setVisibility(View.VISIBLE);
        }else{
            giftInfoView.setVisibility(View.VISIBLE);
            giftCharmView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLongClickItem(GiftBean item, int position) {

    }

    /**
     * May return null when nothing is selected.
     */
    public abstract GiftBean getSelectGiftBean();

    @Override
    public int getLayoutResId() {
        return R.layout.item_gift_layout;
    }
}

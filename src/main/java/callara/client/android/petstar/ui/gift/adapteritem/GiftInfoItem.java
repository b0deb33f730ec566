/*
 * Grid cell for one gift in a picker. It shows the icon, the name and the price with a gold or
 * diamond marker, plus an optional discount, a hot or new flag and a mark when the gift cannot be
 * sent. Views are cached in onBindViews and refilled from the GiftBean in onUpdateViews. Because
 * cells are reused, that method sets the visibility of the flag, the discount marker and the
 * unsendable mark on every pass.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public  abstract class GiftInfoItem extends AdapterItem<GiftBean> {
    FrescoImageView giftIconView;
    TextView giftNameView;
    TextView giftNumView;
    TextView unSendAbleView;
    TextView discountView;
    ImageView giftFlagView;
    View giftDiscountView;
    int viewType = 0;
    public GiftInfoItem(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        giftIconView = (FrescoImageView) rootView.findViewById(R.id.gift_icon);
        giftNameView = (TextView) rootView.findViewById(R.id.gift_name);
        giftNumView = (TextView) rootView.findViewById(R.id.gift_num);
        unSendAbleView = (TextView) rootView.findViewById(R.id.un_send_able);
        discountView = (TextView) rootView.findViewById(R.id.gift_discount);
        giftFlagView = (ImageView) rootView.findViewById(R.id.gift_flag);
        giftDiscountView = rootView.findViewById(R.id.gift_discount_icon);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
    }

    @Override
    public void onUpdateViews(GiftBean item, int position) {
        super.onUpdateViews(item, position);

        // The mark is shown only when the bean reports that the gift cannot be sent.
        unSendAbleView.setVisibility(item.canSend() ? View.GONE : View.VISIBLE);
        giftIconView.setImageURI(UriUtils.parseUri(item.icon));
        giftNameView.setText(item.giftName);
        // Consume type 2 gets the gold marker and type 3 the diamond marker. Any other value
        // leaves whatever drawable the reused view already had.
        if(item.consumeType == 2) {
            ViewUtils.setLeftDrawable(giftNumView, ContextCompat.getDrawable(BaseApplication.app, R.drawable.gift_prince_gold_icon));
        }else if(item.consumeType == 3){
            ViewUtils.setLeftDrawable(giftNumView, ContextCompat.getDrawable(BaseApplication.app, R.drawable.gift_prince_diamond_icon));
        }

        giftDiscountView.setVisibility(item.isDisCountGift() ? View.VISIBLE: View.GONE);

        // discountView is checked for null, so a layout without the gift_discount view falls back
        // to the plain count. For a discounted gift, the discount view shows getRealCount and
        // giftNumView shows getDisplayCount, each with a marker matching the consume type.
        if(item.isDisCountGift() && discountView != null){
            discountView.setText(String.valueOf(item.getRealCount()));
            giftNumView.setText(String.valueOf(item.getDisplayCount()));

            if(item.consumeType == 2) {
                ViewUtils.setLeftDrawable(discountView, BaseApplication.app.getResources().getDrawable(R.drawable.gift_gold_discount));
            }else if(item.consumeType == 3){
                ViewUtils.setLeftDrawable(discountView, BaseApplication.app.getResources().getDrawable(R.drawable.gift_diamond_discount));
            }
        }else{
            giftNumView.setText(String.valueOf(item.getDisplayCount()));
        }

        // Hot wins over new, so a gift that is both shows only the hot badge. A gift that is
        // neither hides the flag.
        if (item.isHot()) {
            giftFlagView.setBackgroundResource(R.drawable.gift_hot);
            giftFlagView.setVisibility(View.VISIBLE);
        }else if(item.isNew()){
            giftFlagView.setBackgroundResource(R.drawable.gift_new);
            giftFlagView.setVisibility(View.VISIBLE);
        }else{
            giftFlagView.setVisibility(View.GONE);
        }
    }

    /**
     * Long presses are ignored.
     */
    @Override
    public void onLongClickItem(GiftBean item, int position) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_gift_info_layout_discount;
    }

}

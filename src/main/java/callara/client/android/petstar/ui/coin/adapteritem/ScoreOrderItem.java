/*
 * Renders one exchange-history row from an ExchangeHistoryBean, taking the picture and name from
 * its goods info and the delivery status, quantity and coin total from its order info. onBindViews
 * stores the row's views in the public fields and onUpdateViews fills them for each bean, so
 * onBindViews has to run on a root before any update.
 */
package callara.client.android.petstar.ui.coin.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExchangeHistoryBean;
import callara.client.android.library.bean.GoodsInfoBean;
import callara.client.android.library.bean.OrderInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class ScoreOrderItem extends AdapterItem<ExchangeHistoryBean> {
    public TextView name;
    public FrescoImageView icon;
    public TextView status;
    public TextView shopCountView;
    public TextView scoreView;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        name = (TextView) root.findViewById(R.id.name);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        status = (TextView) root.findViewById(R.id.status);
        shopCountView = (TextView) root.findViewById(R.id.shop_count);
        scoreView = (TextView) root.findViewById(R.id.score);
    }

    @Override
    public void onUpdateViews(ExchangeHistoryBean object, int position) {
        super.onUpdateViews(object, position);
        // Both nested beans are read without checks, so every ExchangeHistoryBean passed in needs
        // non-null orderInfo and goodsInfo.
        OrderInfoBean orderInfoBean = object.orderInfo;
        GoodsInfoBean goodsInfoBean = object.goodsInfo;
        // The icon string goes through ImageDisplayer.getWebP160PicUrl before it is parsed into a
        // Uri for the Fresco view.
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(goodsInfoBean.icon)));
        name.setText(goodsInfoBean.name);
        status.setText(orderInfoBean.expressStatusName);
        // Status codes 2 and 3 get the c507daf colour and every other code gets cccccc. Both
        // branches set a colour, so a reused row never keeps the previous bean's colour.
        if(orderInfoBean.expressStatus == 2 || orderInfoBean.expressStatus == 3){
            status.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
        }else{
            status.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
        }

        shopCountView.setText(String.format(PetStringUtil.getString(R.string.pet_text_223), orderInfoBean.goodsCount));
        // The total is unit coins times quantity, so coinCount 50 and goodsCount 3 display as 150.
        scoreView.setText(String.valueOf(orderInfoBean.coinCount * orderInfoBean.goodsCount));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.score_order_list_item;
    }

    @Override
    public void onClickItem(ExchangeHistoryBean object, int position) {

    }

    @Override
    public void onLongClickItem(ExchangeHistoryBean object, int position) {

    }
}

/*
 * Epoxy model for one diamond package row. bind copies the icon, name, description and price from
 * the DiamondChargeBean given to the constructor into the row. A tap anywhere on the row passes
 * that same bean to the abstract onItemClick. The price field is treated as hundredths and shown
 * with two decimals inside the pet_text_2099 format string.
 */
package callara.client.android.petstar.ui.coin.adaptermodel;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.DiamondChargeBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.UriUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public abstract class DiamondChargeModel extends YCEpoxyModelWithHolder<DiamondChargeModel.DiamondChargeHolder> {

    private DiamondChargeBean diamondChargeBean;
    public DiamondChargeModel(DiamondChargeBean bean) {
        this.diamondChargeBean = bean;
    }

    @Override
    protected DiamondChargeHolder createNewHolder() {
        return new DiamondChargeHolder();
    }

    @Override
    public void bind(DiamondChargeHolder holder) {
        super.bind(holder);
        holder.icon.setImageURI(UriUtils.parseUri(diamondChargeBean.icon));
        holder.diamondValueView.setText(diamondChargeBean.goodsName);
        holder.diamondContentView.setText(diamondChargeBean.content);
        // The bean's color string is parsed, and the cccccc resource colour is passed as the
        // second argument to Helper.parseColor.
        holder.diamondContentView.setTextColor(Helper.parseColor(diamondChargeBean.color, ContextCompat.getColor(BaseApplication.app, R.color.cccccc)));
        DecimalFormat df = new DecimalFormat("0.00");
        // Price is divided by 100 and rounded half-up to two places, so 1999 becomes 19.99 and 5
        // becomes 0.05. Dividing by 100 always gives an exact result, so BigDecimal.divide does
        // not throw here.
        BigDecimal bigDecimal = new BigDecimal(diamondChargeBean.price);
        bigDecimal = bigDecimal.divide(new BigDecimal(100));
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        double money = bigDecimal.doubleValue();

        // The "0.00" pattern keeps two decimals and a leading zero, so 6.5 becomes "6.50" before
        // it is placed into the string resource.
        holder.moneyView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2099), df.format(money)));
        // The listener sits on the row's root view, so any tap on the row reports the bean this
        // model was built with.
        holder.getItemView().setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onItemClick(diamondChargeBean);
            }
        });
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_diamond_charge_layout;
    }

    class DiamondChargeHolder extends YCEpoxyHolder {
        FrescoImageView icon;
        TextView diamondValueView;
        TextView moneyView;
        TextView diamondContentView;

        @Override
        protected void bindView(View rootView) {
            super.bindView(rootView);
            icon = (FrescoImageView) rootView.findViewById(R.id.icon);
            diamondValueView = (TextView) rootView.findViewById(R.id.diamond_value);
            moneyView = (TextView) rootView.findViewById(R.id.money);
            diamondContentView = (TextView) rootView.findViewById(R.id.diamond_content);
        }
    }

    public abstract void onItemClick(DiamondChargeBean bean);
}

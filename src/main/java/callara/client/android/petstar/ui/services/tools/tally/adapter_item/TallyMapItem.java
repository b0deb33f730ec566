/*
 * Row in the report list for one TallyReportBean, showing the category icon, the name, and the
 * amount turned from cents into a yuan string. The layout comes from tally_map_list_item. Taps and
 * long presses do nothing.
 */
package callara.client.android.petstar.ui.services.tools.tally.adapter_item;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.TallyReportBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class TallyMapItem extends AdapterItem<TallyReportBean> {

    FrescoImageView icon;
    TextView name;
    TextView percent;
    TextView money;

    @Override
    public int getLayoutResId() {
        return R.layout.tally_map_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.tally_title);
        percent = (TextView) root.findViewById(R.id.tally_percent);
        money = (TextView) root.findViewById(R.id.tally_money);
    }

    @Override
    public void onUpdateViews(final TallyReportBean model, int position) {
        super.onUpdateViews(model, position);
        // When the icon string is empty the image view is left unchanged.
        if(!TextUtils.isEmpty(model.icon)){
            icon.setImageURI(UriUtils.parseUri(model.icon));
        }
        name.setText(model.name);
        long m = model.money;
        // money is stored in cents; pad to at least three digits before inserting the decimal point
        String moneyF = "¥ " + (m < 10 ? "00" : (m < 100 ? "0" : "")) + m;
        // The last two characters become the fraction: 5 is padded to "¥ 005" and becomes "¥
        // 0.05", 100 becomes "¥ 1.00", and 1234 becomes "¥ 12.34".
        moneyF = moneyF.substring(0, moneyF.length() - 2) + "." + moneyF.substring(moneyF.length() - 2, moneyF.length());
        money.setText(moneyF);
    }

    @Override
    public void onClickItem(final TallyReportBean model, int position) {

    }

    @Override
    public void onLongClickItem(final TallyReportBean model, int position) {

    }

}

/*
 * Shows one card that lists each party of a PartyListBean as a TextItemView row built in code.
 * Each update clears the container and creates the rows again, so a recycled card never keeps rows
 * from an earlier model. A click on a row reports that row's party through the abstract
 * onClickItem(PartyMainDetailBean). The base click and long-click methods do nothing.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.view.View;
import android.widget.LinearLayout;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.party.view.TextItemView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;

import java.util.List;

public abstract class PartyTextItem extends AdapterItem<PartyListBean> {
    
    private LinearLayout rootLayout;

    @Override
    public void onBindViews(View convertView) {
        super.onBindViews(convertView);
        rootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
    }

    @Override
    public void onUpdateViews(PartyListBean model, int position) {
        super.onUpdateViews(model, position);
        // The parties come from the model's activities list.
        bindData(model.activities);
    }

    private void bindData(List<PartyMainDetailBean> parties) {
        // Clearing first also covers a null or empty list, which leaves the card with no rows.
        rootLayout.removeAllViews();
        if (parties != null && !parties.isEmpty()) {
            int len = parties.size();
            for (int i = 0; i < len; i++) {
                final PartyMainDetailBean detail = parties.get(i);
                // Null entries are skipped but still count in the index and length. With [null,
                // x], no row gets the first flag, and x is not marked as the only row because len
                // is 2.
                if (detail != null) {
                    TextItemView partyItemView = new TextItemView(BaseApplication.app, detail, i == 0 ? true : false, len == 1 ? true : false);
                    // The captured detail makes each row report its own party, not the last one in
                    // the loop.
                    partyItemView.setOnClickListener(new OnNotFastCommonClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            onClickItem(detail);
                        }
                    });
                    rootLayout.addView(partyItemView);
                }
            }
        }
    }

    @Override
    public void onClickItem(PartyListBean model, int position) {
    }

    public abstract void onClickItem(PartyMainDetailBean party);

    @Override
    public void onLongClickItem(PartyListBean model, int position) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.party_text_card_layout;
    }
}

/*
 * Epoxy model for a footer row that forwards a tap on one inner view to onDiamondClick. That
 * method is abstract, so the code that builds the list decides what the tap does.
 */
package callara.client.android.petstar.ui.coin.adaptermodel;

import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public abstract class DiamondChargeFooterModel extends YCEpoxyModelWithHolder<DiamondChargeFooterModel.DiamondChargeFooterHolder> {

    @Override
    protected DiamondChargeFooterHolder createNewHolder() {
        return new DiamondChargeFooterHolder();
    }

    @Override
    public void bind(DiamondChargeFooterHolder holder) {
        super.bind(holder);
        // Only the view found under R.id.daily_manage gets this listener, not the row root. The
        // listener is attached again on each bind, which replaces whatever an earlier bind set on
        // the same holder.
        holder.diamondView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onDiamondClick();
            }
        });
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_diamond_charge_footer;
    }

    class DiamondChargeFooterHolder extends YCEpoxyHolder {

        View diamondView;

        @Override
        protected void bindView(View rootView) {
            super.bindView(rootView);
            diamondView = rootView.findViewById(R.id.daily_manage);
        }
    }

    public abstract void onDiamondClick();

}

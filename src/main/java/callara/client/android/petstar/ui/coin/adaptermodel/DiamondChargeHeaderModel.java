/*
 * Epoxy model for a header row that shows one integer as text, taken from the constructor or from
 * a later setup call.
 */
package callara.client.android.petstar.ui.coin.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class DiamondChargeHeaderModel extends YCEpoxyModelWithHolder<DiamondChargeHeaderModel.DiamondChargeHeaderHolder> {

    private int value;

    public DiamondChargeHeaderModel(int value) {
        this.value = value;
    }

    /**
     * Only stores the value. The visible text is written only in bind, so it changes the next time
     * this model is bound.
     */
    public void setup(int value) {
        this.value = value;
    }

    @Override
    protected DiamondChargeHeaderHolder createNewHolder() {
        return new DiamondChargeHeaderHolder();
    }

    @Override
    public void bind(DiamondChargeHeaderHolder holder) {
        super.bind(holder);
        // String.valueOf prints the int as it is, so 1200 shows as "1200" with no grouping.
        holder.mValueView.setText(String.valueOf(value));
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_diamond_charge_header;
    }

    class DiamondChargeHeaderHolder extends YCEpoxyHolder {

        TextView mValueView;

        @Override
        protected void bindView(View rootView) {
            super.bindView(rootView);
            mValueView = (TextView) rootView.findViewById(R.id.value);
        }
    }
}

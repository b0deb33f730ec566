/*
 * Epoxy model for the pay prompt on a training detail screen. bind formats the article's coin cost
 * into the pay tip text and makes tapping that text call the subclass's onClickPay. setup swaps
 * the stored article without rebinding, so the change shows at the next bind.
 */
package callara.client.android.petstar.ui.raise.train.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public abstract class TrainDetailPayModel extends YCEpoxyModelWithHolder<TrainDetailPayModel.InnerHolder> {

    public RaiseArticleBean model;

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    public TrainDetailPayModel(RaiseArticleBean model) {
        this.model = model;
    }

    public void setup(RaiseArticleBean item) {
        this.model = item;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // With a null article, neither the text nor the click listener is set, and the view keeps
        // whatever it held before.
        if (model != null) {
            // costCoin is the argument for the train_detail_pay_tip format string.
            holder.mPayTipView.setText(String.format(PetStringUtil.getString(R.string.train_detail_pay_tip), model.costCoin));
            holder.mPayTipView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickPay();
                }
            });
        }

    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.train_detail_pay_model;
    }

    public abstract void onClickPay();

    class InnerHolder extends YCEpoxyHolder {

        private TextView mPayTipView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mPayTipView = (TextView) itemView.findViewById(R.id.pay_tip);
        }
    }
}

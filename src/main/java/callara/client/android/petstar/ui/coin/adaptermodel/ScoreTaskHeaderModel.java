/*
 * Epoxy model for a score task header. It shows the coin count last passed to setup and sends taps
 * on the exchange view to the abstract onExchangeClick, which the list-building code implements.
 */
package callara.client.android.petstar.ui.coin.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public abstract class ScoreTaskHeaderModel extends YCEpoxyModelWithHolder<ScoreTaskHeaderModel.ScoreTaskHeaderHolder> {

    /**
     * Stays 0 until setup is called, so a header bound before setup shows "0". setup only stores
     * the value, and the shown text changes on the next bind.
     */
    private int coin;

    public void setup(int coin) {
        this.coin = coin;
    }

    @Override
    protected ScoreTaskHeaderHolder createNewHolder() {
        return new ScoreTaskHeaderHolder();
    }

    @Override
    public void bind(ScoreTaskHeaderHolder holder) {
        super.bind(holder);
        holder.scoreCountTv.setText(String.valueOf(coin));
        // Only the view with id exchange gets the listener. It is attached again on every bind,
        // which replaces any listener an earlier bind left on the same holder.
        holder.exchangeView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onExchangeClick();
            }
        });
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_score_task_header;
    }

    class ScoreTaskHeaderHolder extends YCEpoxyHolder {

        TextView scoreCountTv;
        View exchangeView;

        @Override
        protected void bindView(View rootView) {
            super.bindView(rootView);
            scoreCountTv = (TextView) rootView.findViewById(R.id.score_count);
            exchangeView = rootView.findViewById(R.id.exchange);
        }
    }

    public abstract void onExchangeClick();

}

/*
 * Epoxy model for a header row that shows one year number. Its holder looks up its single text
 * view once per inflated view, and bind writes mYear into it.
 */
package callara.client.android.petstar.ui.coin.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class CoinRecordsYearModel extends YCEpoxyModelWithHolder<CoinRecordsYearModel.YearHolder> {

    public int mYear;

    public CoinRecordsYearModel(int year) {
        mYear = year;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.score_statement_year_item;
    }

    @Override
    protected YearHolder createNewHolder() {
        return new YearHolder();
    }

    @Override
    public void bind(YearHolder holder) {
        super.bind(holder);
        // String.valueOf writes plain decimal digits, with no grouping separators or padding.
        holder.yearText.setText(String.valueOf(mYear));
    }

    class YearHolder extends YCEpoxyHolder {

        TextView yearText;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            yearText = (TextView) view.findViewById(R.id.year_text);
        }
    }
}

/*
 * List model for a year header in the walk record list. It keeps the year passed to its
 * constructor and writes it as plain text into the header's view when bound.
 */
package callara.client.android.petstar.ui.walk.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class WalkRecordYearModel extends YCEpoxyModelWithHolder<WalkRecordYearModel.InnerHolder> {
    private int mYear;

    public WalkRecordYearModel(int year) {
        this.mYear = year;
    }


    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.walk_recordlist_year_item;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // Only a positive year is written. Zero or a negative value leaves the view's current text
        // as it is.
        if (mYear > 0) {
            holder.yearView.setText(mYear + "");
        }
    }

    class InnerHolder extends YCEpoxyHolder {
        public TextView yearView;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            yearView = (TextView) view.findViewById(R.id.year);
        }
    }
}

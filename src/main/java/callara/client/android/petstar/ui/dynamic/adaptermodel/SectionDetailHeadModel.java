/*
 * Shows a section's title and summary as the head row of a section detail list. The bean is public
 * and is set through the constructor or setup. bind copies its two fields into the views that
 * InnerHolder looks up once per row.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.SectionDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class SectionDetailHeadModel extends YCEpoxyModelWithHolder<SectionDetailHeadModel.InnerHolder> {
    public SectionDetailBean model;

    public SectionDetailHeadModel(SectionDetailBean old) {
        model = old;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.section_detail_head_model_view;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // A null bean leaves the views untouched, so a reused holder can still show the previous
        // section's text.
        if (model != null) {
            holder.titleView.setText(model.title);
            holder.summaryView.setText(model.summary);
        }
    }

    class InnerHolder extends YCEpoxyHolder {
        private TextView titleView;
        private TextView summaryView;

        @Override
        protected void bindView(View root) {
            super.bindView(root);
            titleView = (TextView) root.findViewById(R.id.title);
            summaryView = (TextView) root.findViewById(R.id.summary);
        }
    }

    /**
     * Changes only the field; the views update on the next bind.
     */
    public void setup(SectionDetailBean old) {
        model = old;
    }

}

/*
 * Shows a single text line and a separate line view whose visibility the subclass decides through
 * isShowLineView on each bind.
 */
package callara.client.android.petstar.ui.raise.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public abstract class TitleTextModel extends YCEpoxyModelWithHolder<TitleTextModel.InnerHolder> {
    public String model;

    public TitleTextModel(String model) {
        this.model = model;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    public abstract boolean isShowLineView();

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // A null string sets nothing, so a reused holder keeps its earlier text.
        if (model != null) {
            holder.titleView.setText(model);
        }
        // GONE rather than INVISIBLE, so a hidden line takes up no space in the layout.
        holder.lineView.setVisibility(isShowLineView()? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.raise_topic_detail_text_item;
    }


    class InnerHolder extends YCEpoxyHolder {
        private TextView titleView;
        private View lineView;

        @Override
        protected void bindView(View view) {
            super.bindView(view);

            titleView = (TextView) view.findViewById(R.id.title);
            lineView = view.findViewById(R.id.line);
        }
    }
}

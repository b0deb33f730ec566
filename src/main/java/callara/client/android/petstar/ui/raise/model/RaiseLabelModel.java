/*
 * Shows a section label with a more button in the raise list; the label text is fixed when the
 * model is built and is set again on each bind. Taps on more go to onClickMore, which a subclass
 * supplies.
 */
package callara.client.android.petstar.ui.raise.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.decoration.RaiseMainDecoration;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public abstract class RaiseLabelModel extends YCEpoxyModelWithHolder<RaiseLabelModel.LabelHolder> implements RaiseMainDecoration.Space, RaiseMainDecoration.Extra {

    private String mLabel;

    public RaiseLabelModel(String label) {
        this.mLabel = label;
    }

    @Override
    protected LabelHolder createNewHolder() {
        return new LabelHolder();
    }

    public abstract void onClickMore();

    @Override
    public void bind(LabelHolder holder) {
        super.bind(holder);
        holder.labelView.setText(mLabel);
        // A fresh listener is set on every bind, so a reused holder forwards taps to the model
        // that bound it most recently.
        holder.moreView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickMore();
            }
        });
    }



    class LabelHolder extends YCEpoxyHolder {
        TextView labelView;
        TextView moreView;

        @Override
        protected void bindView(View view) {
            super.bindView(view);

            labelView = (TextView) view.findViewById(R.id.label);
            moreView = (TextView) view.findViewById(R.id.more);
        }
    }


    @Override
    protected int getDefaultLayout() {
        return R.layout.item_raise_label_layout;
    }
}

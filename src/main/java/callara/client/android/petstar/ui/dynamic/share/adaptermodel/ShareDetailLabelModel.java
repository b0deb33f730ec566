/*
 * Renders a full-width label row from label_layout and hands taps on its liked text to
 * onLikeClick, which a subclass supplies. createNewHolder gives a LabelHolder whose bindView looks
 * up both TextViews, and bind, run after that, attaches the click listener to likedText.
 */
package callara.client.android.petstar.ui.dynamic.share.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;

public abstract class ShareDetailLabelModel extends YCEpoxyModelWithHolder<ShareDetailLabelModel.LabelHolder> {

    public abstract void onLikeClick();

    @Override
    protected LabelHolder createNewHolder() {
        return new LabelHolder();
    }

    @Override
    public void bind(LabelHolder holder) {
        super.bind(holder);
        // A fresh listener is attached on every bind, so a recycled holder calls the onLikeClick
        // of the model now bound to it.
        holder.likedText.setOnClickListener(new OnClickListener() {

            @Override
            public void onSafeClick(View v) {
                onLikeClick();
            }
        });
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.label_layout;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        // Returning the full span count makes the row take a whole grid line.
        return totalSpanCount;
    }

    class LabelHolder extends YCEpoxyHolder {
        TextView labelText;
        TextView likedText;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            labelText = (TextView) itemView.findViewById(R.id.text);
            likedText = (TextView) itemView.findViewById(R.id.liked);
        }
    }
}

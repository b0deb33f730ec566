/*
 * Builds a header item with four text tabs that share one click listener. A tap passes the tapped
 * view's displayed text to the abstract onClickRecommendItem, so the subclass tells the tabs apart
 * by their label, not by view id.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;

public abstract class DynamicHeadModel extends YCEpoxyModelWithHolder<DynamicHeadModel.DynamicHeadHolder> {

    protected abstract void onClickRecommendItem(String text);
    @Override
    protected DynamicHeadHolder createNewHolder() {
        return new DynamicHeadHolder();
    }


    /**
     * Created once per model and reused for all four tabs. Views that are not TextViews are
     * ignored, and the text is read at tap time, so it matches what is on screen.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                onClickRecommendItem(tv.getText().toString());
            }
        }
    };

    @Override
    public void bind(DynamicHeadHolder holder) {
        super.bind(holder);
        // Listeners are set again on each bind because the holder may previously have been bound
        // to another model.
        holder.recommendView.setOnClickListener(mClickListener);
        holder.latestView.setOnClickListener(mClickListener);
        holder.boysAndGirlsView.setOnClickListener(mClickListener);
        holder.starsView.setOnClickListener(mClickListener);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_dynamic_head_layout;
    }

    /**
     * Looks up the four tab TextViews from item_dynamic_head_layout once, when the holder's view
     * is bound.
     */
    static class DynamicHeadHolder extends YCEpoxyHolder {

        private TextView recommendView;
        private TextView latestView;
        private TextView boysAndGirlsView;
        private TextView starsView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            recommendView = (TextView) itemView.findViewById(R.id.recommend);
            latestView = (TextView) itemView.findViewById(R.id.latest);
            boysAndGirlsView = (TextView) itemView.findViewById(R.id.boys_and_girls);
            starsView = (TextView) itemView.findViewById(R.id.stars);
        }
    }
}

/*
 * Epoxy item for one entry of a horizontal header list. It shows a name, colours it by whether it
 * is the current entry, and sets its width so that at most six entries fill the screen width. The
 * constructor and update only store values, which take effect on the next bind.
 */
package callara.client.android.petstar.ui.raise.model;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.utils.ScreenUtils;

public class RaceRecyclerViewItemModel extends YCEpoxyModelWithHolder<RaceRecyclerViewItemModel.InnerHolder> {

    public String model;
    public boolean isCrrentPosition;
    /**
     * Total number of entries in the list, used as the divisor for this item's width.
     */
    public int count;

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    public RaceRecyclerViewItemModel(String model, int count, boolean isCrrentPosition) {
        this.model = model;
        this.isCrrentPosition = isCrrentPosition;
        this.count = count;
    }

    public void update(String model, int count, boolean isCrrentPosition) {
        this.model = model;
        this.count = count;
        this.isCrrentPosition = isCrrentPosition;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // When model is null, bind leaves the text, colour and width as the reused views last had
        // them.
        if (model != null) {
            holder.mNameView.setText(model);
            // The current entry gets the f2473d colour resource and every other entry gets
            // c666666. Both are resolved against the application context.
            if (isCrrentPosition) {
                holder.mNameView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.f2473d));
            } else {
                holder.mNameView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666));
            }
            // The cast requires the root layout to be a direct child of a RecyclerView.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.mRootLayout.getLayoutParams();
            // Worked example on a 1080 px wide screen: with 4 entries each is 1080 / 4 = 270 px
            // and together they fill the screen. With 9 entries each is capped at 1080 / 6 = 180
            // px, so the list scrolls.
            if (count <= 6) {
                layoutParams.width = ScreenUtils.getScreenWidth(BaseApplication.app) / count;
            } else {
                layoutParams.width = ScreenUtils.getScreenWidth(BaseApplication.app) / 6;
            }
            holder.mRootLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.raise_train_list_head_recyclerview_item;
    }

    /**
     * Looks up the name text view and the root layout once, so bind only sets their text, colour
     * and width.
     */
    public class InnerHolder extends YCEpoxyHolder {
        private TextView mNameView;
        private RelativeLayout mRootLayout;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mNameView = (TextView) itemView.findViewById(R.id.name);
            mRootLayout = (RelativeLayout) itemView.findViewById(R.id.root_layout);
        }

    }

}

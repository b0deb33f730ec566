/*
 * Epoxy list model for a footer row that shows either a "loading more" indicator or a "no more
 * items" message. A caller picks the state with one of the setup methods, which store a status
 * code, a title and the full-parent flag. bind later reads those fields to toggle the two child
 * layouts, fill the title and size the root frame. LoadingHolder looks up the views and applies
 * the progress bar width and custom typeface once, when its view is first bound.
 */
package callara.client.android.petstar.ui.users.adaptermodel;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.materialishprogress.ProgressWheel;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

public class LoadMoreModel extends YCEpoxyModelWithHolder<LoadMoreModel.LoadingHolder> {
    /**
     * Stays -1 until a setup method runs; bind treats any value other than 3 (loading more) or 4
     * (no more) by hiding both layouts.
     */
    private int status = -1;
    private boolean fullParent;
    private String title;

    @Override
    protected LoadingHolder createNewHolder() {
        return new LoadingHolder();
    }

    @Override
    public void bind(LoadingHolder holder) {
        if (status == 3) {
            holder.loadMoreLayout.setVisibility(View.VISIBLE);
            holder.loadNotHasMoreLayout.setVisibility(View.GONE);
            // A null or empty title falls back to the built-in string resource, so setupLoadMore()
            // with no argument still shows text.
            if (!TextUtils.isEmpty(title)) {
                holder.loadMoreTitle.setText(title);
            } else {
                holder.loadMoreTitle.setText(PetStringUtil.getString(R.string.pet_text_564));
            }
        } else if (status == 4) {
            holder.loadMoreLayout.setVisibility(View.GONE);
            holder.loadNotHasMoreLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                holder.loadNotHasMoreTitle.setText(title);
            } else {
                holder.loadNotHasMoreTitle.setText(PetStringUtil.getString(R.string.pet_text_751));
            }
        } else {
            holder.loadMoreLayout.setVisibility(View.GONE);
            holder.loadNotHasMoreLayout.setVisibility(View.GONE);
        }
        // The root height is set on every bind because the view may have been recycled from a
        // model in another state.
        ViewGroup.LayoutParams lp = holder.layout.getLayoutParams();
        // Without layout params the height is left untouched.
        if (lp != null) {
            if (fullParent) {
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (status == 4) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                // 64 dp converted to pixels: at density 3.0 this gives 192 px, and the cast drops
                // any fractional part.
                lp.height = (int) (64 * holder.layout.getResources().getDisplayMetrics().density);
            }
            holder.layout.setLayoutParams(lp);
        }
    }

    @Override
    public void unbind(LoadingHolder holder) {

    }

    /**
     * Each setup method resets all three fields, so a model reused for a new state does not keep a
     * stale title or size.
     */
    public void setupLoadMore() {
        this.fullParent = false;
        this.status = 3;
        title = null;
    }

    public void setupLoadMore(String title) {
        this.fullParent = false;
        this.status = 3;
        this.title = title;
    }

    public void setupNotHasMore() {
        this.fullParent = false;
        this.status = 4;
        title = null;
    }

    public void setupNotHasMore(String title) {
        this.fullParent = false;
        this.status = 4;
        this.title = title;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.load_more_model_view;
    }

    @Override
    public int getSpanSize(int position, int totalSpanCount, int size) {
        return position;
    }

    class LoadingHolder extends YCEpoxyHolder {
        FrameLayout layout;

        LinearLayout loadMoreLayout;
        ProgressWheel mProgressWheel;
        TextView loadMoreTitle;

        LinearLayout loadNotHasMoreLayout;
        TextView loadNotHasMoreTitle;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            layout = (FrameLayout) itemView.findViewById(R.id.layout);

            loadMoreLayout = (LinearLayout) itemView.findViewById(R.id.load_more_layout);
            mProgressWheel = (ProgressWheel) itemView.findViewById(R.id.progress_wheel);
            // Applied once per holder rather than on every bind.
            mProgressWheel.setBarWidth(ScreenUtils.dp2px(itemView.getContext(), 2));
            loadMoreTitle = (TextView) itemView.findViewById(R.id.load_more_title);

            loadNotHasMoreLayout = (LinearLayout) itemView.findViewById(R.id.load_not_has_more_layout);
            loadNotHasMoreTitle = (TextView) itemView.findViewById(R.id.load_not_has_more_title);

            // Both titles share the custom typeface, so text looks the same whichever state is
            // visible.
            Typeface typeface = Helper.getCustomTypeface(itemView.getContext());
            loadMoreTitle.setTypeface(typeface);
            loadNotHasMoreTitle.setTypeface(typeface);
        }
    }
}

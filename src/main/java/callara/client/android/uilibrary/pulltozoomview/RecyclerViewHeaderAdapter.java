package callara.client.android.uilibrary.pulltozoomview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Adapter whose position 0 is the pull-to-zoom header once it has one (set, or found in a
 * PullToZoomRecyclerViewEx); content rows follow at positions 1 to getCount() and are bound at
 * their content index (position - 1). Without a header the content rows start at 0. Subclasses
 * give the content count, holders and binding; position 0 typed with super.getItemViewType holds
 * the header view, a subclass may type it as a row of its own.
 */
public abstract class RecyclerViewHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public static final int INT_TYPE_HEADER = Integer.MIN_VALUE;

    protected final Context mContext;
    private FrameLayout mHeaderHolderView;
    private View mHeaderView;

    public RecyclerViewHeaderAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract int getCount();

    public abstract VH onCreateContentView(ViewGroup parent, int viewType);

    public abstract void onBindView(VH holder, int position);

    /**
     * Shows the given view as the header row.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        if (mHeaderHolderView != null) {
            attachHeader();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (mHeaderView == null && recyclerView.getParent() instanceof PullToZoomRecyclerViewEx) {
            mHeaderView = ((PullToZoomRecyclerViewEx) recyclerView.getParent()).getHeaderContainer();
        }
    }

    @Override
    public int getItemCount() {
        return getCount() + (mHeaderView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 && mHeaderView != null ? INT_TYPE_HEADER : 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == INT_TYPE_HEADER) {
            mHeaderHolderView = new FrameLayout(parent.getContext());
            mHeaderHolderView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            attachHeader();
            return (VH) new RecyclerView.ViewHolder(mHeaderHolderView) {
            };
        }
        return onCreateContentView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The pull-to-zoom header is the owner's view; a row a subclass types itself is bound.
        if (getItemViewType(position) != INT_TYPE_HEADER) {
            onBindView(holder, mHeaderView == null ? position : position - 1);
        }
    }

    private void attachHeader() {
        if (mHeaderView == null || mHeaderView.getParent() == mHeaderHolderView) {
            return;
        }
        if (mHeaderView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mHeaderView.getParent()).removeView(mHeaderView);
        }
        mHeaderHolderView.removeAllViews();
        mHeaderHolderView.addView(mHeaderView);
    }
}

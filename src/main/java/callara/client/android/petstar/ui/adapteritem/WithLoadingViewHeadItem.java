/*
 * A base list header that wraps a subclass's content layout in a fixed frame that also holds a
 * LoadingView. Subclasses supply the content layout, the loading view height in dp, and what a tap
 * on the failure view should do. The public setters switch the loading view between hidden,
 * loading, failed and no-data states. Each setter does nothing until the views have been bound.
 */
package callara.client.android.petstar.ui.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.utils.ScreenUtils;

public abstract class WithLoadingViewHeadItem extends AdapterHeadItem {

    private LoadingView mHeadLoadingView;

    public WithLoadingViewHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    public WithLoadingViewHeadItem(Activity activity, ListView listView) {
        super(activity, listView);
    }

    public LoadingView getLoadingView() {
        return mHeadLoadingView;
    }

    @Override
    public void onBindViews(View view) {
        mHeadLoadingView = (LoadingView) view.findViewById(R.id.head_loading_view);
        // The content layout is inflated into its container before super.onBindViews. Subclasses
        // such as WebInfoHeadItem call this method first and then look up views inside that
        // content, so those views must already exist.
        LayoutInflater.from(view.getContext()).inflate(getContentLayoutResId(), (ViewGroup) view.findViewById(R.id.with_loadingview_head_item_content_layout), true);
        super.onBindViews(view);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.with_loadingview_head_item;
    }

    @Override
    public void onSetViews() {
        ViewGroup.LayoutParams layoutParams = mHeadLoadingView.getLayoutParams();
        // getLoadingViewHeight is read as dp and converted to pixels on each onSetViews; for
        // example, 200 becomes 600 px at density 3.
        layoutParams.height = ScreenUtils.dp2px(mHeadLoadingView.getContext(), getLoadingViewHeight());
        mHeadLoadingView.setLayoutParams(layoutParams);
        mHeadLoadingView.setProgressLoadingStyle(true);
        super.onSetViews();
    }

    /**
     * Passing true shows the view with its spinner, and passing false hides it with GONE, so it
     * takes no space in the list.
     */
    public final void setLoading(boolean loading) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
            mHeadLoadingView.setLoading(loading);
        }
    }

    public final void setLoading(String hint) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setLoading(hint);
        }
    }

    /**
     * The retry listener is set again on every call, and each tap on the failure view goes to
     * onClickLoadFailView.
     */
    public final void setLoadedFailed(String hint) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setLoadFailVisible(hint);
            mHeadLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    onClickLoadFailView();
                }
            });
        }
    }

    /**
     * This form uses the default no_data_icon drawable; the overload below lets the caller choose
     * the drawable.
     */
    public final void setNoDataView(String hint) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setNoDataDrawable(R.drawable.no_data_icon);
            mHeadLoadingView.setNoDataVisible(hint);
        }
    }

    public final void setNoDataView(String hint,int id) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setNoDataDrawable(id);
            mHeadLoadingView.setNoDataVisible(hint);
        }
    }

    public abstract int getContentLayoutResId();

    public abstract int getLoadingViewHeight();

    public abstract void onClickLoadFailView();

}

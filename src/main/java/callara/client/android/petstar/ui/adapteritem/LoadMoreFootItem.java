/*
 * A "load more" footer for a RecyclerView that shows a title and a spinning ProgressWheel.
 * onBindViews keeps the inflated view and looks up both children. onSetViews then styles the root,
 * sets the bar width and makes both children visible. onUpdateViews leaves the footer as it is.
 */
package callara.client.android.petstar.ui.adapteritem;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.materialishprogress.ProgressWheel;
import callara.client.android.utils.ScreenUtils;

public class LoadMoreFootItem extends AdapterFootItem {

    private TextView mLoadMoreTitle;

    private ProgressWheel mProgressWheel;

    protected View mLoadingMoreView;

    public LoadMoreFootItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public void onBindViews(View view) {
        // The whole inflated layout is kept in a protected field so subclasses can reach views
        // beyond the title and the wheel.
        this.mLoadingMoreView = view;
        mLoadMoreTitle = (TextView) mLoadingMoreView.findViewById(R.id.load_more_title);
        mProgressWheel = (ProgressWheel) mLoadingMoreView.findViewById(R.id.progress_wheel);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.load_more_layout;
    }

    @Override
    public void onSetViews() {
        // The root gets a transparent background and is made non-clickable, so the footer shows no
        // tap feedback.
        root.setBackgroundColor(Color.TRANSPARENT);
        root.setClickable(false);
        // The bar width is given in dp and converted to pixels through the application context, so
        // it looks the same on every screen density.
        mProgressWheel.setBarWidth(ScreenUtils.dp2px(BaseApplication.app, 2.0F));

        mLoadMoreTitle.setText(PetStringUtil.getString(R.string.pet_text_564));
        mLoadMoreTitle.setVisibility(View.VISIBLE);
        mProgressWheel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUpdateViews() {
    }
}

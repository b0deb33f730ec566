/*
 * Shows the video filters in a horizontal, center-snapping list and reports the chosen filter to a
 * listener. After the view is created, initView builds the list with an empty adapter. initData
 * then fills it from FilterManager, marks position 0 as selected and, 100 ms later, reports the
 * first filter with cleanFilter true. The rows read the shared mSelectPosition to draw the
 * highlight. Clicking another row updates that index, redraws the list, scrolls and reports the
 * model with cleanFilter false.
 */
package callara.client.android.petstar.ui.media.video.preview.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.filter.FilterManager;
import callara.client.android.petstar.ui.media.video.preview.decoration.HorizontalDecoration;
import callara.client.android.petstar.ui.media.video.preview.model.FilterModel;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.snappyscroller.SnapType;
import callara.client.android.uilibrary.snappyscroller.SnappyLinearLayoutManager;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public class VideoFiltersFragment extends PetstarFragment {
    private RecyclerView mRecyclerView;
    private FiltersRecyclerAdapter mFiltersRecyclerAdapter;
    /**
     * Adapter index of the highlighted filter; it is -1 until initData selects entry 0. Each row
     * compares its own position with it on every bind.
     */
    private int mSelectPosition = -1;

    /**
     * May be null, so every call through it is guarded. It is set from outside through
     * setFiltersFragmentListener and cleared in onSafeRelease.
     */
    private FiltersFragmentListener mFiltersFragmentListener;

    public static VideoFiltersFragment newInstance() {
        return new VideoFiltersFragment();
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_filters, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        // initView must run first, because initData uses mRecyclerView and
        // mFiltersRecyclerAdapter, which are created there.
        initView(view);
        initData();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        releaseCommonAdapter(mFiltersRecyclerAdapter);

        // Once this is null, a pending first-filter Runnable or a late click reports nothing.
        mFiltersFragmentListener = null;
    }

    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.filters_recycler_view);
        // Horizontal, non-reversed layout that snaps the item nearest the middle to the center,
        // easing in with a decelerating interpolator.
        SnappyLinearLayoutManager linearLayoutManager = new SnappyLinearLayoutManager(getContext(), OrientationHelper.HORIZONTAL, false);
        linearLayoutManager.setSnapType(SnapType.CENTER);
        linearLayoutManager.setSnapInterpolator(new DecelerateInterpolator());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // With HorizontalDecoration, the first item gets 12 dp on both sides and each later item
        // gets 12 dp on its right.
        HorizontalDecoration horizontalDecoration = new HorizontalDecoration(ScreenUtils.dp2px(getContext(), 12));
        mRecyclerView.addItemDecoration(horizontalDecoration);
        mRecyclerView.setItemAnimator(null);

        // Starts with null data; initData supplies the list right after.
        mFiltersRecyclerAdapter = new FiltersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mFiltersRecyclerAdapter);
    }

    private void initData() {
        // This is final so the Runnable can read it. If it is empty, filters.get(0) throws when
        // the Runnable runs with a listener set.
        final List<FilterModel> filters = FilterManager.getAllVideoFilter();
        mSelectPosition = 0;
        mFiltersRecyclerAdapter.setData(filters);

        // Posted on the RecyclerView with a 100 ms delay, so a listener set within that delay
        // still receives the first filter. If no listener is set by then, nothing is reported.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mFiltersFragmentListener != null) {
                    // cleanFilter true marks this automatic initial choice; user clicks pass
                    // false.
                    mFiltersFragmentListener.onChoiceFilter(filters.get(0), true);
                }
            }
        }, 100);
    }

    /**
     * Binds FilterModel entries to video_filter_item_view rows. Each item caches its icon and name
     * views in onBindViews and restyles them in onUpdateViews.
     */
    private class FiltersRecyclerAdapter extends CommonRcvAdapter<FilterModel> {
        protected FiltersRecyclerAdapter(List<FilterModel> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<FilterModel> onCreateItem(int position) {
            return new AdapterItem<FilterModel>() {
                private FrescoImageView icon;
                private TextView name;

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);

                    icon = (FrescoImageView) root.findViewById(R.id.icon);
                    name = (TextView) root.findViewById(R.id.name);
                }

                @Override
                public void onUpdateViews(FilterModel model, int position) {
                    super.onUpdateViews(model, position);

                    icon.setImageURI(model.getIcon());
                    name.setText(model.getNameByLanguage());
                    // The selected row gets the R.color.vi text color and a rounded drawable
                    // overlaid on its icon. Every other row resets its color and clears the
                    // overlay, so recycled views do not keep an old highlight.
                    if(mSelectPosition == position) {
                        name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                        icon.getHierarchy().setControllerOverlay(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_99f2473d_4));
                    } else {
                        name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
                        icon.getHierarchy().setControllerOverlay(null);
                    }
                }

                @Override
                public void onClickItem(FilterModel model, int position) {
                    // Clicking the filter that is already selected does nothing, so the listener
                    // is not told twice about the same choice.
                    if(mSelectPosition != position) {
                        mSelectPosition = position;

                        // Full refresh, so both the previously selected row and the newly selected
                        // row rebind against the new mSelectPosition.
                        FiltersRecyclerAdapter.this.notifyDataSetChanged();
                        // Scrolls to position + 1, not position. For example, a click on item 3
                        // scrolls until item 4 is visible.
                        mRecyclerView.smoothScrollToPosition(position + 1);

                        if(mFiltersFragmentListener != null) {
                            mFiltersFragmentListener.onChoiceFilter(model, false);
                        }
                    }
                }

                // Long presses are ignored.
                @Override
                public void onLongClickItem(FilterModel model, int position) {
                }

                @Override
                public int getLayoutResId() {
                    return R.layout.video_filter_item_view;
                }
            };
        }
    }

    /**
     * Set this before the 100 ms first-filter notice fires, or that notice is not delivered.
     */
    public void setFiltersFragmentListener(FiltersFragmentListener filtersFragmentListener) {
        this.mFiltersFragmentListener = filtersFragmentListener;
    }

    /**
     * cleanFilter is true only for the automatic first-filter notice from initData.
     */
    public interface FiltersFragmentListener {
        void onChoiceFilter(FilterModel filterModel, boolean cleanFilter);
    }
}

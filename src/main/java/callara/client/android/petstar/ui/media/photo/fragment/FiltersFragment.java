/*
 * Shows a horizontal, center-snapping strip of image filters, each thumbnail rendering the same
 * source image through its filter, with a leading head item that stands for the unfiltered image.
 * The image uri arrives either as the "uri" argument read in onSafePostCreate or later through
 * setUpImageUri, and both paths run initData, which loads FilterManager's filters into the adapter
 * and picks the selected one. mSelectPosition holds the selected filter's filterId, with -1 for
 * the head item, and every row compares against it when redrawn. Choices and repeat-tap toggles go
 * out through FiltersFragmentListener, and taps are reported to UmengStatistics only for some
 * launch types.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.entity.Filter;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.filter.FilterManager;
import callara.client.android.petstar.ui.media.video.preview.decoration.HorizontalDecoration;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.snappyscroller.SnapType;
import callara.client.android.uilibrary.snappyscroller.SnappyLinearLayoutManager;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class FiltersFragment extends PetstarFragment {
    private RecyclerView mRecyclerView;
    private FiltersRecyclerAdapter mFiltersRecyclerAdapter;

    private FiltersFragmentListener mFiltersFragmentListener;
    private Uri mUri = null;
    /**
     * Holds a filterId, not an adapter position; -1 means the head item (no filter) is selected.
     */
    private int mSelectPosition = -1;
    /**
     * Flipped each time the already-selected filter is tapped again, and reset to false when a
     * different filter or a new image is chosen; its value is reported through onOptionFilter.
     */
    private boolean isOption = false;
    /**
     * Only the values 1 and 2 cause taps to be reported in addStatistics; it stays 0 until
     * setLaunchType is called.
     */
    private int mLaunchType;

    /**
     * Stores the uri as a string argument so onSafePostCreate can parse it back; imageUri must be
     * non-null, since toString is called on it.
     */
    public static FiltersFragment newInstance(Uri imageUri) {
        FiltersFragment fragment = new FiltersFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uri", imageUri.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creates the fragment with no arguments, so the image must be supplied later through
     * setUpImageUri.
     */
    public static FiltersFragment newInstance() {
        FiltersFragment fragment = new FiltersFragment();
        return fragment;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_filters, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        if (getArguments() != null) {
            String uriStr = getArguments().getString("uri");
            if (!TextUtils.isEmpty(uriStr)) {
                mUri = UriUtils.parseUri(uriStr);
            }
        }
        // A uri from the arguments selects no filter: initData(-1) leaves the head item
        // highlighted.
        if (mUri != null) {
            initData(-1);
        }
    }

    /**
     * Releases the adapter and drops the listener so no callback reaches the host after release.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        releaseCommonAdapter(mFiltersRecyclerAdapter);
        mFiltersFragmentListener = null;
    }

    /**
     * Builds the horizontal list with 12dp spacing, settling the item nearest the center into
     * place with a decelerating snap; the adapter starts empty until initData supplies the
     * filters.
     */
    private void initView(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.filters_recycler_view);

        SnappyLinearLayoutManager layoutmanager = new SnappyLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        layoutmanager.setSnapType(SnapType.CENTER);
        layoutmanager.setSnapInterpolator(new DecelerateInterpolator());
        mRecyclerView.setLayoutManager(layoutmanager);
        mRecyclerView.addItemDecoration(new HorizontalDecoration(ScreenUtils.dp2px(getContext(), 12)));

        // With no item animator, the full notifyDataSetChanged calls made on every selection
        // redraw rows without change animations.
        mRecyclerView.setItemAnimator(null);
        mFiltersRecyclerAdapter = new FiltersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mFiltersRecyclerAdapter);
    }

    /**
     * Must run after the view is created, because initData uses the adapter and RecyclerView built
     * in initView; a null uri is ignored and the current state is kept.
     */
    public void setUpImageUri(Uri imageUri, int defaultFilterId) {
        if (imageUri == null) {
            return;
        }
        mUri = imageUri;
        initData(defaultFilterId);
    }

    /**
     * Looks for defaultFilterId among all filters: on a match mSelectPosition takes that id,
     * otherwise it stays -1 and the head item shows as selected. For example, defaultFilterId 5
     * with a filter of id 5 present selects that filter, while -1 or an unknown id selects none.
     */
    private void initData(final int defaultFilterId) {
        List<Filter> data = FilterManager.getAllFilters();
        isOption = false;
        mSelectPosition = -1;
        for (int i = 0; i < data.size(); i++) {
            Filter filter = data.get(i);
            if (filter.filterId == defaultFilterId) {
                mSelectPosition = filter.filterId;
                break;
            }
        }
        mFiltersRecyclerAdapter.setData(data);
        // Posted so the scroll runs after the setData change has been queued; Math.max turns -1
        // into 0, the first slot, and otherwise scrolls to the index equal to the selected
        // filterId.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                int positon = Math.max(0, mSelectPosition);
                mRecyclerView.scrollToPosition(positon);
            }
        });
    }

    /**
     * Data items are filters; the head item shown ahead of them represents the plain image.
     */
    private class FiltersRecyclerAdapter extends CommonRcvAdapter<Filter> {

        protected FiltersRecyclerAdapter(List<Filter> data) {
            super(data);
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {

            AdapterHeadItem headItem = new AdapterHeadItem(getActivity(), mRecyclerView) {

                private TextView name;
                private FrescoImageView icon;

                @Override
                public void onBindViews(View rootView) {
                    icon = (FrescoImageView) rootView.findViewById(R.id.icon);
                    name = (TextView) rootView.findViewById(R.id.name);
                }

                @Override
                public void onSetViews() {
                    root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            // Clearing the selection to -1 and redrawing every row moves the
                            // highlight to this head item; the listener gets null to mean no
                            // filter.
                            mSelectPosition = -1;
                            FiltersRecyclerAdapter.this.notifyDataSetChanged();
                            if (mFiltersFragmentListener != null) {
                                mFiltersFragmentListener.onChoiceFilter(null);
                            }
                        }
                    });
                }

                @Override
                public void onUpdateViews() {
                    name.setText(PetStringUtil.getString(R.string.pet_text_1325));
                    // Shows the source image itself, unfiltered, decoded at 56dp square.
                    icon.setImageURI(mUri, new ResizeOptions(ScreenUtils.dp2px(FiltersFragment.this.getContext(), 56), ScreenUtils.dp2px(FiltersFragment.this.getContext(), 56)));
                    if (mSelectPosition == -1) {
                        name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                    } else {
                        name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
                    }
                }

                @Override
                public int getLayoutResId() {
                    return R.layout.filter_item_view;
                }
            };

            return headItem;
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterItem<Filter> onCreateItem(int viewType) {
            return new AdapterItem<Filter>() {
                private TextView name;
                private ImageView option;
                private FrescoImageView icon;

                @Override
                public void onBindViews(View rootView) {
                    super.onBindViews(rootView);
                    option = (ImageView) rootView.findViewById(R.id.option_icon);
                    icon = (FrescoImageView) rootView.findViewById(R.id.icon);
                    name = (TextView) rootView.findViewById(R.id.name);
                }

                @Override
                public void onUpdateViews(final Filter filter, int position) {
                    super.onUpdateViews(filter, position);
                    FilterImagePostProcessor filterImagePostProcessor = new FilterImagePostProcessor(filter);
                    // Each thumbnail decodes the source at 96dp square and runs it through a
                    // postprocessor built for this row's filter.
                    icon.setImageURIWithResizeAndPostprocessor(mUri, new ResizeOptions(ScreenUtils.dp2px(FiltersFragment.this.getContext(), 96), ScreenUtils.dp2px(FiltersFragment.this.getContext(), 96)), filterImagePostProcessor);
                    name.setText(filter.name);
                    // Selection is matched by filterId: the selected row gets the highlight color,
                    // the option icon and the rounded overlay, and other rows clear all three,
                    // which matters because row views are reused.
                    if (mSelectPosition == filter.filterId) {
                        name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                        option.setVisibility(View.VISIBLE);
                        icon.getHierarchy().setControllerOverlay(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_99f2473d_4));
                    } else {
                        option.setVisibility(View.GONE);
                        name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
                        icon.getHierarchy().setControllerOverlay(null);
                    }
                }

                @Override
                public int getLayoutResId() {
                    return R.layout.filter_item_view;
                }

                @Override
                public void onClickItem(Filter item, int position) {
                    // Every tap goes to addStatistics first, whether or not it changes the
                    // selection.
                    addStatistics(item.filterId);
                    // Tapping the selected filter again does not re-select it; it only toggles
                    // isOption and reports the new value.
                    if (mSelectPosition == item.filterId) {
                        isOption = !isOption;
                        if (mFiltersFragmentListener != null) {
                            mFiltersFragmentListener.onOptionFilter(isOption);
                        }
                    } else {
                        isOption = false;
                        mSelectPosition = item.filterId;
                        FiltersRecyclerAdapter.this.notifyDataSetChanged();
                        // Scrolls to position + 1, one past the data index, since the head view
                        // sits ahead of the filters.
                        mRecyclerView.smoothScrollToPosition(position + 1);
                        if (mFiltersFragmentListener != null) {
                            mFiltersFragmentListener.onChoiceFilter(item);
                        }
                    }
                }

                @Override
                public void onLongClickItem(Filter item, int position) {

                }
            };
        }
    }

    /**
     * Fresco postprocessor that renders the decoded bitmap through the GPUImage filter looked up
     * by filterId.
     */
    public static class FilterImagePostProcessor extends BasePostprocessor {
        private Filter filter;

        public FilterImagePostProcessor(Filter filter) {
            this.filter = filter;
        }

        @Override
        public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
            // Filters a copy of the source on the GPU, draws it onto destBitmap at 0,0, then
            // recycles the intermediate bitmap so only destBitmap keeps the result.
            Canvas canvas = new Canvas(destBitmap);
            GPUImage gpuImage = new GPUImage(BaseApplication.app);
            gpuImage.setImage(sourceBitmap);
            gpuImage.setFilter(FilterManager.getFilterById(BaseApplication.app, filter.filterId));
            Bitmap resultBitmap = gpuImage.getBitmapWithFilterApplied();
            canvas.drawBitmap(resultBitmap, 0, 0, new Paint());
            resultBitmap.recycle();
        }

        @Override
        public void process(Bitmap b) {
        }

        @Override
        public CacheKey getPostprocessorCacheKey() {
            return new SimpleCacheKey(filter.name);
        }
    }

    /**
     * onChoiceFilter receives the chosen filter, or null for the head item; onOptionFilter
     * receives isOption after a repeat tap.
     */
    public interface FiltersFragmentListener {
        public void onChoiceFilter(Filter filter);

        public void onOptionFilter(boolean b);
    }

    public void setFiltersFragmentListener(FiltersFragmentListener listener) {
        mFiltersFragmentListener = listener;
    }

    /**
     * Reports the tapped filterId together with the launch type only when the launch type is 1 or
     * 2; any other value sends nothing.
     */
    private void addStatistics(int filterId) {
        if (mLaunchType == 1
                || mLaunchType == 2) {
            UmengStatistics.addStatisticEvent(36001008, filterId, mLaunchType);
        }
    }

    public void setLaunchType(int launchType) {
        this.mLaunchType = launchType;
    }
}

/*
 * Shows a paged list of sections. A PageDataLoader requests pages of 20 through the dynamic
 * controller, keeping only one request in flight, and hands every result to a delegate listener
 * that fills the adapter. A cached first page can appear before the network result. First-page
 * results replace the list and later pages append to it. Paging stops when a page comes back empty
 * or the item count reaches the server's total. The first load starts in onPostCreate, so initView
 * must have built the loader by then.
 */
package callara.client.android.petstar.ui.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.SectionListBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.SectionBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.dynamic.adaptermodel.SectionListModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 头条列表
 */
public class SectionListActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private SectionListAdapter mSectionListAdapter;
    private PageDataLoader<SectionListBean> mPageDataLoader;

    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, SectionListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_section_list);
        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The initial load passes true, and so do both retry rows. Pull-to-refresh passes false.
        mPageDataLoader.loadFirstPageData(true);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The null check covers a destroy that happens before initView built the adapter.
        if (mSectionListAdapter != null) {
            mSectionListAdapter.release();
        }
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Item animations are turned off, so replacing or appending models redraws without
        // animation.
        mRecyclerView.setItemAnimator(null);
        mSectionListAdapter = new SectionListAdapter();
        mRecyclerView.setAdapter(mSectionListAdapter);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageDataLoader.loadFirstPageData(false);
            }
        });

        // The page size is 20. The last argument is 5 on Wi-Fi and 2 otherwise, and it is read
        // once when the screen is built.
        mPageDataLoader = new PageDataLoader<SectionListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            // Each load cancels this request first, so a late earlier page cannot be added after a
            // newer one.
            Controller mLastGetListController;

            @Override
            protected void onLoadFirstPageData(Listener<SectionListBean> listener, boolean firstPage, long startId, int page, int pageSize) {
                cancelController(mLastGetListController);
                mLastGetListController = DynamicController.getInstance().getSectionList(getLoginAccount(), firstPage, page, pageSize, listener);
                registController(mLastGetListController);
            }

            @Override
            protected void onLoadNextPageData(Listener<SectionListBean> listener, long startId, int page, int pageSize) {
                cancelController(mLastGetListController);
                // Next-page requests always pass false as the first-page flag.
                mLastGetListController = DynamicController.getInstance().getSectionList(getLoginAccount(), false, page, pageSize, listener);
                registController(mLastGetListController);
            }
        };
        // The loader drives the pull-to-refresh view, and every result reaches the listener built
        // by getListener.
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mPageDataLoader.setDelegateLoadListener(getListener());
    }

    private Listener<SectionListBean> getListener() {
        return new Listener<SectionListBean>() {
            @Override
            public void onCacheComplete(Controller controller, SectionListBean bean) {
                if (getActivity() == null) {
                    return;
                }

                if (bean != null) {
                    if (bean.sections != null) {
                        // A cached page always replaces the current list.
                        mSectionListAdapter.addSectionModels(bean.sections, true);
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // Without a cache, the loading row shows until the network answers.
                mSectionListAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, SectionListBean bean) {
                if (getActivity() == null) {
                    return;
                }

                if (bean != null) {
                    if (bean.sections != null) {
                        // A first-page result replaces the list, including any cached rows, and a
                        // later page is appended.
                        if (mPageDataLoader.isLoadFirstData()) {
                            mSectionListAdapter.addSectionModels(bean.sections, true);
                        } else {
                            mSectionListAdapter.addSectionModels(bean.sections, false);
                        }
                    }
                    // Paging stops on a null or empty page or when the items reach the server
                    // count. For example, with a count of 45, pages of 20, 20 and 5 give 45, so
                    // the end row shows.
                    if (bean.sections == null || bean.sections.isEmpty() || mSectionListAdapter.getItemModelsCount() >= bean.count) {
                        mPageDataLoader.setLoadMoreEnabled(false);
                        if (!mSectionListAdapter.hasItemModel()) {
                            mSectionListAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.no_data));
                        } else {
                            mSectionListAdapter.setupLoadEnd();
                        }
                    } else {
                        mPageDataLoader.setLoadMoreEnabled(true);
                        mSectionListAdapter.setupLoadHasMore();
                        // If the first page filled fewer rows than the page size but the server
                        // reports more, the next page is fetched at once. For example, 12 rows of
                        // 30 triggers page two.
                        if (mPageDataLoader.isLoadFirstData() && mSectionListAdapter.getItemModelsCount() < mPageDataLoader.getPageSize()) {
                            mPageDataLoader.loadNextPageData();
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                if (getActivity() == null) {
                    return;
                }

                // The failure row shows the server's detail text, or a fallback string when that
                // is empty, only while the list is empty. Otherwise the existing rows stay and the
                // error shows as a toast.
                if (!mSectionListAdapter.hasItemModel()) {
                    if (!StringUtils.isEmpty(e.getDetail())) {
                        mSectionListAdapter.setupLoadFailure(e.getDetail());
                    } else {
                        mSectionListAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                    }

                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        };
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.choice_list_recommend_head_sns_topic_title));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Back finishes the activity directly.
                finish();
            }
        });
    }

    /**
     * Tapping the adapter's empty row or failure row reloads the first page.
     */
    private class SectionListAdapter extends YCEpoxyAdapter {

        public SectionListAdapter() {
            super(new LoadingModel() {
                @Override
                protected void onClickLoadEmptyItem() {
                    super.onClickLoadEmptyItem();
                    mPageDataLoader.loadFirstPageData(true);
                }

                @Override
                protected void onClickLoadFailItem() {
                    super.onClickLoadFailItem();
                    mPageDataLoader.loadFirstPageData(true);
                }
            }, new LoadMoreModel());
        }

        /**
         * A null or empty collection is ignored, which leaves the current list as it is.
         */
        private void addSectionModels(Collection<SectionBean> beans, boolean firstPage) {
            if (beans == null || beans.isEmpty()) {
                return;
            }

            List<SectionListModel> sectionListModels = new ArrayList<>();
            for (final SectionBean sectionBean : beans) {
                SectionListModel model = new SectionListModel(sectionBean);
                model.setOnItemClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        if (sectionBean != null) {
                            // Each row opens its section's detail screen and records a statistics
                            // event.
                            SectionDetailActivity.launch(getActivity(), sectionBean.sectionId);
                            UmengStatistics.addStatisticEvent(40101004);
                        }
                    }

                });
                sectionListModels.add(model);
            }
            if (firstPage) {
                // A first page replaces every item model, and later pages are appended.
                replaceItemModels(sectionListModels);
            } else {
                addItemModels(sectionListModels);
            }
        }
    }
}

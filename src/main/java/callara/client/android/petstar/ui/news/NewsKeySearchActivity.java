/*
 * Lists news matching a search keyword, page by page. launch brings back an open search screen for
 * the same keyword by closing down to it, and otherwise starts a new one with the keyword as an
 * extra. onSafeCreate reads the keyword and builds the title bar, the RecyclerView with its
 * adapter, and a PageDataLoader whose first-page and next-page callbacks both call getSearchNews
 * with the loader's page number. mGetNewsListListener, set as the loader's delegate, replaces or
 * appends adapter data, switches load-more on or off by comparing the row count with the server's
 * total, and shows the no-data or failure state. The adapter maps each bean's news type to a row
 * item whose click opens the matching detail or web page.
 */
package callara.client.android.petstar.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsADItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsBigImgItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsGalleryItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsImageTextItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsMagazineArticleItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsMagazineForSearchItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsVideoTextItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewFullScreenActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration2;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.List;

public class NewsKeySearchActivity extends PetstarActivity {

    /**
     * Holds the paging state read by both the adapter and the listener: the first-load flag, the
     * load-more flag, whether a request is running, and the page size.
     */
    private PageDataLoader<NewsCateNewsBean> mNewsListDataLoader;
    private NewsListAdapter mNewsListAdapter;
    /**
     * Only one search request is kept; each page load cancels the previous one before starting its
     * own.
     */
    private Controller mGetNewsListController;
    private RecyclerView mNewsRecycleView;

    /**
     * Also the key getActivityKey returns, which launch compares to avoid stacking two screens for
     * one keyword.
     */
    private String mSearchString = "";

    public static void launch(Activity activity, String searchString) {
        // A null activity or empty keyword opens nothing.
        if (activity == null || StringUtils.isEmpty(searchString)) {
            return;
        }

        // Each returned entry is cast to NewsKeySearchActivity; a match on the keyword closes
        // everything above it and returns without starting a new screen.
        List targetActivity = ActivitiesHelper.getInstance().getTargetActivity(NewsKeySearchActivity.class);
        if (targetActivity != null) {
            for (Object obj : targetActivity) {
                if (((NewsKeySearchActivity) obj).getActivityKey().equals(searchString)) {
                    ActivitiesHelper.getInstance().closeToTarget(((Activity) obj));
                    return;
                }
            }
        }

        Intent intent = new Intent(activity, NewsKeySearchActivity.class);
        intent.putExtra("keyword", searchString);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_news_key_search);

        // A missing extra falls back to the empty string so the title and getActivityKey never get
        // null.
        mSearchString = getIntent().getStringExtra("keyword");
        if (mSearchString == null) {
            mSearchString = "";
        }

        initView();
    }

    private void initView() {
        initTitleBar();
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);


        // Starts without data; the listener fills it once the first page arrives.
        mNewsListAdapter = new NewsListAdapter(null);

        mNewsRecycleView = (RecyclerView) findViewById(R.id.recycler_view);
        mNewsRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mNewsRecycleView.setHasFixedSize(true);
        DividerDecoration2 decoration = new DividerDecoration2(this, LinearLayoutManager.VERTICAL, ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
        mNewsRecycleView.addItemDecoration(decoration);
        mNewsRecycleView.setAdapter(mNewsListAdapter);

        initDataLoad(loadingView);
    }

    private void initDataLoad(LoadingView loadingView) {
        int pageSize = 20;
        // 20 rows per page; the loader's preload count is 5 on Wi-Fi and 2 otherwise.
        int preLoadingCount = NetworkUtils.isWifiConnected(getContext()) ? 5 : 2;
        mNewsListDataLoader = new PageDataLoader<NewsCateNewsBean>(mNewsRecycleView, true, pageSize, preLoadingCount) {
            @Override
            protected void onLoadFirstPageData(Listener<NewsCateNewsBean> listener, boolean nextPageData, long lastId, int page, int pageSize) {
                cancelController(mGetNewsListController);
                mGetNewsListController = NewsController.getInstance().getSearchNews(getLoginAccount(),mSearchString, page, pageSize, listener);
                registController(mGetNewsListController);
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsCateNewsBean> listener, long lastId, int page, int pageSize) {
                cancelController(mGetNewsListController);
                mGetNewsListController = NewsController.getInstance().getSearchNews(getLoginAccount(),mSearchString, page, pageSize, listener);
                registController(mGetNewsListController);
            }
        };
        // mGetNewsListListener is a field initialised when the activity is constructed, so it is
        // already set when passed here.
        mNewsListDataLoader.setDelegateLoadListener(mGetNewsListListener);
        mNewsListDataLoader.setDepositLoadingView(loadingView);
        // Load-more starts on; the listener turns it off when a page comes back empty or every
        // result is shown.
        mNewsListDataLoader.setLoadMoreEnabled(true);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The first search runs only after creation has finished and the views are in place.
        searchData();
    }

    private void searchData() {
        mNewsListDataLoader.loadFirstPageData(true);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The null check covers a release before initDataLoad ran.
        if (mNewsListDataLoader != null) {
            mNewsListDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();

        releaseCommonAdapter(mNewsListAdapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(mSearchString);
        titleBar.setRightViewIsGone();

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public String getActivityKey() {
        // Compared by launch against the requested keyword to find an open screen to return to.
        return mSearchString;
    }

    public class NewsListAdapter extends CommonRcvAdapter<NewsBean> {

        protected NewsListAdapter(List<NewsBean> mDatas) {
            super(mDatas);
        }

        /**
         * The footer exists only while there are rows, load-more is on and a request is running,
         * e.g. 20 rows shown with page 2 pending.
         */
        @Override
        public boolean hasFootView() {
            return getDataCount() > 0 && mNewsListDataLoader.isLoadMoreEnabled() &&
                    mNewsListDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mNewsRecycleView) {
                @Override
                public void onUpdateViews() {
                    super.onUpdateViews();
                    // The footer spinner stays hidden during the first-page load and shows only
                    // for follow-up pages.
                    if (mNewsListDataLoader.isLoadingData() && !mNewsListDataLoader.isLoadFirstData()) {
                        mLoadingMoreView.setVisibility(View.VISIBLE);
                    } else {
                        mLoadingMoreView.setVisibility(View.GONE);
                    }
                }
            };
        }

        @Override
        public int getItemType(int position, NewsBean newsBean) {
            if (newsBean == null) {
                return super.getItemType(position, newsBean);
            }

            return newsBean.getNewsType();
        }

        @Override
        public AdapterItem<NewsBean> onCreateItem(int viewType) {
            if (viewType == 1) {
                NewsImageTextItem newsImageTextItem = new NewsImageTextItem() {
                    @Override
                    public void onClickItem(NewsBean data, int position) {
                        NewsController.addReadNews(data.newsId);
                        NewsDetailActivity.launch(getActivity(), data.newsId, true);
                        finish();
                    }
                };
                return newsImageTextItem;
            } else if (viewType == 2) {
                NewsGalleryItem newsGalleryItem = new NewsGalleryItem() {
                    @Override
                    public void onClickItem(NewsBean data, int position) {
                        NewsController.addReadNews(data.newsId);
                        NewsImageTextActivity.launch(getActivity(), data.newsId, true);
                        finish();
                    }
                };
                return newsGalleryItem;
            } else if (viewType == 4
                    || viewType == 3) {
                NewsVideoTextItem newsVideoTextItem = new NewsVideoTextItem() {
                    @Override
                    public void onClickItem(NewsBean data, int position) {
                        NewsController.addReadNews(data.newsId);
                        NewsVideoDetailActivity.launch(getActivity(), data.newsId, true);
                        finish();
                    }
                };
                return newsVideoTextItem;
            } else if (viewType == 222) {
                NewsBigImgItem newsBigImgItem = new NewsBigImgItem() {
                    @Override
                    public void onClickItem(NewsBean data, int position) {
                        UmengStatistics.addStatisticEvent(39000);
                        NewsController.addReadNews(data.newsId);
                        NewsImageTextActivity.launch(getActivity(), data.newsId, true);
                        finish();
                    }
                };
                return newsBigImgItem;
            } else if (viewType == 5) {
                return new NewsMagazineForSearchItem() {
                    @Override
                    public void onClickItem(NewsBean data, int position) {
                        registController(NewsController.getInstance().getStudySchoolInfo(getLoginAccount(), true, data.newsId, 5, null));
                        NewsController.addReadNews(data.newsId);
                        PublicWebViewFullScreenActivity.launch(getActivity(), data.redirectUrl, "");
                    }
                };
            }else if (viewType == 6) {
                return new NewsMagazineArticleItem() {
                    @Override
                    public void onClickItem(NewsBean data, int position) {
                        registController(NewsController.getInstance().getStudySchoolInfo(getLoginAccount(), true, data.newsId, 6, null));
                        NewsController.addReadNews(data.newsId);
                        PublicWebViewFullScreenActivity.launch(getActivity(), data.redirectUrl, "");
                    }
                };
            } else if (viewType == 7) {
                NewsADItem newsADItem = new NewsADItem() {
                    @Override
                    public void onClickItem(NewsBean data, int position) {
                        NewsController.addReadNews(data.newsId);
                        PublicWebViewActivity.launch(getActivity(), data.redirectUrl, data.title);
                    }
                };

                return newsADItem;
            }

            return null;
        }
    }

    private Listener<NewsCateNewsBean> mGetNewsListListener = new Listener<NewsCateNewsBean>() {
        @Override
        public void onNext(Controller controller, NewsCateNewsBean newsBean) {
            // A result that arrives after the activity is gone is dropped.
            if (getActivity() == null) {
                return;
            }

            if (newsBean != null && newsBean != null) {
                if (newsBean.newsList != null && !newsBean.newsList.isEmpty()) {
                    // The first page replaces the list, so a fresh search discards old rows; later
                    // pages append.
                    if (mNewsListDataLoader.isLoadFirstData()) {
                        mNewsListAdapter.setData(newsBean.newsList);
                    } else {
                        mNewsListAdapter.addDatas(newsBean.newsList);
                    }
                }

                // More remains while the page was non-empty and shown rows are below the server's
                // count: 20 of 45 keeps load-more on, while an empty page or 45 of 45 turns it off
                // and refreshes the footer.
                if (newsBean.newsList != null && !newsBean.newsList.isEmpty() && mNewsListAdapter.getDataCount() < newsBean.count) {
                    if (!mNewsListDataLoader.isLoadMoreEnabled()) {
                        mNewsListDataLoader.setLoadMoreEnabled(true);
                        mNewsListAdapter.updateHeaderAndFooter();
                    }
                    // A short first page with more results left triggers the next page at once,
                    // e.g. 12 rows with count 30 and page size 20.
                    if (mNewsListDataLoader.isLoadFirstData() && mNewsListAdapter.getDataCount() < mNewsListDataLoader.getPageSize()) {
                        mNewsListDataLoader.loadNextPageData();
                    }
                } else {
                    if (mNewsListDataLoader.isLoadMoreEnabled()) {
                        mNewsListDataLoader.setLoadMoreEnabled(false);
                        mNewsListAdapter.updateHeaderAndFooter();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // After a request finishes with no rows at all, the loader shows the "searched no
            // data" text.
            if (mNewsListAdapter.isDataEmpty()) {
                mNewsListDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.searched_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            if (getActivity() == null) {
                // 已经destroy,不能进行控件操作
                return;
            }

            // With nothing on screen the error fills the list area; if rows are already shown they
            // stay and the error is only toasted.
            if (mNewsListAdapter.isDataEmpty()) {
                mNewsListDataLoader.setUILoadFail(e.getDetail());
            } else {
                ToastUtils.show(getContext(), e.getDetail());
            }
        }
    };
}

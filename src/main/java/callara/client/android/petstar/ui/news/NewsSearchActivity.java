/*
 * Runs a keyword search over news and shows the paged results, with a short list of recent
 * keywords shown while no results are on screen. Submitting a query from the search view calls
 * search(), which stores it in mSearchString, saves it to the history and asks the PageDataLoader
 * for the first page. The loader's page callbacks send the request through NewsController, and
 * results reach mGetNewsListListener, which fills NewsListAdapter, switches load-more on or off
 * and may fetch a second page at once. mSearchString is shared by the page requests and by the
 * title highlighting in the result items, so both always use the last submitted query. History
 * comes from the cached KeywordsBean, is kept most-recent-first with at most four entries, and can
 * be cleared through a confirm dialog.
 */
package callara.client.android.petstar.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.KeywordsBean;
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
import callara.client.android.petstar.ui.adapteritem.TextHeadItem;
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
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.SearchEditView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.List;

public class NewsSearchActivity extends PetstarActivity {
    private View mSearchTipView;
    private SearchEditView mSearchEditView;
    private RecyclerView mSearchHistoryListView;
    private SearchAdapter mRecordsAdapter;
    private RecyclerView mNewsRecycleView;
    private NewsListAdapter mNewsListAdapter;
    private PageDataLoader<NewsCateNewsBean> mNewsListDataLoader;
    /**
     * Last submitted query. It starts empty and changes only in search(), after the empty check
     * there, so a page load never sends an empty query that came from the user.
     */
    private String mSearchString = "";
    /**
     * The single search request in flight. Each page load cancels it before replacing it, so only
     * the newest request can deliver results to mGetNewsListListener.
     */
    private Controller mGetNewsListController;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, NewsSearchActivity.class));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_news_search);
        initView();
        initData();
    }

    private void initView() {
        initTitleBar();
        mSearchTipView = findViewById(R.id.layout_search_tip);
        mSearchEditView = (SearchEditView) findViewById(R.id.search_layout);
        mSearchHistoryListView = (RecyclerView) findViewById(R.id.records_listview);
        mSearchHistoryListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSearchHistoryListView.addItemDecoration(YCDecoration.divider());
        mSearchHistoryListView.setItemAnimator(null);
        // Starts without data; the cached history arrives later through initData's callback.
        mRecordsAdapter = new SearchAdapter(null);
        mSearchHistoryListView.setAdapter(mRecordsAdapter);

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mNewsListAdapter = new NewsListAdapter(null);
        mNewsRecycleView = (RecyclerView) findViewById(R.id.recycler_view);
        mNewsRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mNewsRecycleView.addItemDecoration(YCDecoration.divider());
        mNewsRecycleView.setHasFixedSize(true);
        mNewsRecycleView.setAdapter(mNewsListAdapter);

        setListener();
        initDataLoad(loadingView);
    }

    private void initDataLoad(LoadingView loadingView) {
        // The last constructor argument depends on the network: 5 on Wi-Fi, 2 otherwise. Both load
        // callbacks ignore the category id and build the request from mSearchString instead.
        mNewsListDataLoader = new PageDataLoader<NewsCateNewsBean>(mNewsRecycleView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<NewsCateNewsBean> listener, boolean userCache, long cateId, int pageIndex, int pageSize) {
                // Cancelling first stops an older query's late response from landing in the new
                // result list.
                cancelController(mGetNewsListController);
                mGetNewsListController = NewsController.getInstance().getSearchNews(getLoginAccount(), mSearchString, pageIndex, pageSize, listener);
                // Registering ties the request to this activity's list of controllers.
                registController(mGetNewsListController);
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsCateNewsBean> listener, long cateId, int pageIndex, int pageSize) {
                cancelController(mGetNewsListController);
                // Same request as the first page; only pageIndex differs.
                mGetNewsListController = NewsController.getInstance().getSearchNews(getLoginAccount(), mSearchString, pageIndex, pageSize, listener);
                registController(mGetNewsListController);
            }
        };
        // mGetNewsListListener is a field initializer, so it is already set when this runs during
        // onSafeCreate.
        mNewsListDataLoader.setDelegateLoadListener(mGetNewsListListener);
        mNewsListDataLoader.setDepositLoadingView(loadingView);
        // Enabled at the start; onNext switches it off once every result is loaded and back on
        // when more remain.
        mNewsListDataLoader.setLoadMoreEnabled(true);
    }


    private Listener<NewsCateNewsBean> mGetNewsListListener = new Listener<NewsCateNewsBean>() {

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            // Any load hides the history list and the tip so the result area takes over the
            // screen.
            mSearchHistoryListView.setVisibility(View.GONE);
            mSearchTipView.setVisibility(View.GONE);
            // Only a first-page load uses the full loading state; later pages show the footer
            // spinner instead.
            if (mNewsListDataLoader.isLoadFirstData()) {
                mNewsListDataLoader.setUILoading();
            }
        }

        @Override
        public void onNext(Controller controller, NewsCateNewsBean newsBean) {
            // The screen may already be gone when a response arrives; the adapters are then left
            // untouched.
            if (getActivity() == null) {
                return;
            }
            if (newsBean != null) {
                if (newsBean.newsList != null && !newsBean.newsList.isEmpty()) {
                    // A first page replaces the list, which drops the previous query's results;
                    // later pages are appended.
                    if (mNewsListDataLoader.isLoadFirstData()) {
                        mNewsListAdapter.setData(newsBean.newsList);
                    } else {
                        mNewsListAdapter.addDatas(newsBean.newsList);
                    }
                    // count is the total from the server. It drives the header text and the
                    // end-of-results check below.
                    mNewsListAdapter.setSearchCount(newsBean.count);
                } else if (mNewsListDataLoader.isLoadFirstData()) {
                    mNewsListAdapter.clearDatas();
                }
                // Load-more stops when a page comes back empty or the adapter already holds count
                // items. For example, with count 45 and pages of 20, 20 and 5, the adapter reaches
                // 45 and load-more is switched off. The header and footer are rebuilt only when
                // the flag actually changes.
                if (newsBean.newsList == null || newsBean.newsList.isEmpty() || mNewsListAdapter.getDataCount() >= newsBean.count) {
                    if (mNewsListDataLoader.isLoadMoreEnabled()) {
                        mNewsListDataLoader.setLoadMoreEnabled(false);
                        mNewsListAdapter.updateHeaderAndFooter();
                    }
                } else {
                    if (!mNewsListDataLoader.isLoadMoreEnabled()) {
                        mNewsListDataLoader.setLoadMoreEnabled(true);
                        mNewsListAdapter.updateHeaderAndFooter();
                    }
                    // A short first page that still leaves results on the server triggers the next
                    // page at once. For example, with a page size of 20, a first page of 12 items
                    // and a count of 30, 12 < 20, so page two is requested without waiting for a
                    // scroll.
                    if (mNewsListDataLoader.isLoadFirstData() && mNewsListAdapter.getDataCount() < mNewsListDataLoader.getPageSize()) {
                        mNewsListDataLoader.loadNextPageData();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Shows the no-data message once the request ends with nothing in the list, which also
            // covers a null bean.
            if (mNewsListAdapter.isDataEmpty()) {
                mNewsListDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.searched_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException clientException) {
            if (getActivity() == null) {
                return;
            }
            // With nothing to show, the failure takes over the whole area; if results are already
            // loaded they stay and the error appears as a toast.
            if (mNewsListAdapter.isDataEmpty()) {
                mNewsListDataLoader.setUILoadFail(clientException.getDetail());
            } else {
                ToastUtils.show(getContext(), clientException.getDetail());
            }
        }
    };

    private void initData() {
        // Only onCacheComplete is overridden, so only the cached keyword list fills the history.
        registController(NewsController.getInstance().getNewsSearchHistory(getLoginAccount(), new Listener<KeywordsBean>() {

            @Override
            public void onCacheComplete(Controller controller, KeywordsBean expertHelperSearchBean) {
                mRecordsAdapter.setData(expertHelperSearchBean.keywords);
                setRecordsVisible();
            }
        }));


    }


    private void showClearSearchHistoryDialog() {
        // Only the first callback does anything; the other button passes null and just closes the
        // dialog.
        getDialogModule().showTwoButtonDialog(
                PetStringUtil.getString(R.string.pet_text_928),
                PetStringUtil.getString(R.string.pet_text_149),
                PetStringUtil.getString(R.string.pet_text_802),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Clears the stored history first, then empties the adapter, then shows
                        // the tip in its place.
                        getLoginAccount().getHttpCacheStoreManager().clearCache(KeywordsBean.class, "NewsSearchKeywords");
                        mRecordsAdapter.clearDatas();
                        setRecordsVisible();
                    }
                },
                null);
    }

    private void setListener() {
        mSearchEditView.setSearchEditListener(new SearchEditView.SearchEditListener() {
            // Left empty, so typing alone never starts a search; only onSearch does.
            @Override
            public void onAfterTextChanged(String search) {

            }

            @Override
            public void onSearch(String search) {
                search(search);
            }

            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public void onClearDatas() {
                // The request is cancelled before the results are cleared, so a late response
                // cannot refill the list once the history is showing again.
                mNewsListDataLoader.setUILoading(false);
                cancelController(mGetNewsListController);
                setRecordsVisible();
                mNewsListAdapter.clearDatas();
            }
        });
    }

    /**
     * The history list and the tip are never visible together: the tip appears only when the
     * history is empty.
     */
    private void setRecordsVisible() {
        if (!mRecordsAdapter.isDataEmpty()) {
            mSearchHistoryListView.setVisibility(View.VISIBLE);
            mSearchTipView.setVisibility(View.GONE);
        } else {
            mSearchHistoryListView.setVisibility(View.GONE);
            mSearchTipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The keyboard is hidden here as the screen is released.
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        // Guarded so that release still completes if the loader was never built.
        if (mNewsListDataLoader != null) {
            mNewsListDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Both adapters are released only at destroy, after onSafeRelease has released the loader.
        releaseCommonAdapter(mRecordsAdapter);
        releaseCommonAdapter(mNewsListAdapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_818));
        titleBar.setRightViewIsGone();
        // The title bar's back button goes through onBackPressed, so it follows the same rule as
        // the system back key.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                onBackPressed();
            }
        });

    }


    private void search(String search) {
        // Empty submissions are dropped, so neither the history nor the request ever holds an
        // empty keyword.
        if (TextUtils.isEmpty(search)) {
            return;
        }
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        // Must be set before loadFirstPageData, because the loader's callback reads mSearchString
        // when it builds the request.
        mSearchString = search;
        saveNewsSearchHistory(search);
        mNewsListDataLoader.loadFirstPageData(false);
    }

    /**
     * 保存搜索记录
     */
    @NonNull
    private void saveNewsSearchHistory(String search) {
        // Keeps the history most-recent-first with at most four entries by changing the adapter's
        // own list in place. A repeat moves to the front: [a, b, c] with c becomes [c, a, b]. When
        // the list is full the oldest is dropped: [a, b, c, d] with e becomes [e, a, b, c].
        List<String> datas = mRecordsAdapter.getData();
        if (datas.contains(search)) {
            datas.remove(search);
            datas.add(0, search);
        } else {
            if (datas.size() >= 4) {
                datas.remove(datas.size() - 1);
                datas.add(0, search);
            } else {
                datas.add(0, search);
            }
        }
        mRecordsAdapter.setData(datas);
        // The updated list is saved through NewsController as a new KeywordsBean.
        NewsController.getInstance().saveNewsSearchHistory(getLoginAccount(), new KeywordsBean(datas));
    }

    @Override
    public void onBackPressed() {
        // With results on screen, back goes to the search view's cancel instead of closing the
        // screen. It finishes the activity only when the result list is empty.
        if (mNewsListAdapter.isDataEmpty()) {
            super.onBackPressed();
        } else {
            mSearchEditView.setOnCancle();
        }
    }

    /**
     * Lists the history keywords. The footer holding the clear-history button appears only when
     * there is at least one keyword.
     */
    public class SearchAdapter extends CommonRcvAdapter<String> {

        protected SearchAdapter(List<String> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<String> onCreateItem(int type) {
            return new AdapterItem<String>() {

                public TextView searchItemView;

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    searchItemView = (TextView) root.findViewById(R.id.search_item_view);
                }

                @Override
                public void onUpdateViews(String s, int position) {
                    super.onUpdateViews(s, position);
                    searchItemView.setText(s);
                }

                @Override
                public void onClickItem(String s, int position) {
                    if (!TextUtils.isEmpty(s)) {
                        // Hands the keyword to the search view instead of calling search() here,
                        // so a history tap goes through the same onSearch path as a typed query.
                        mSearchEditView.search(s);
                    }
                }

                @Override
                public void onLongClickItem(String s, int position) {
                }

                @Override
                public int getLayoutResId() {
                    return R.layout.item_expert_help_search_list;
                }
            };
        }


        @Override
        public boolean hasFootView() {
            return !isDataEmpty();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The footer's layout is inflated into the history list, not the result list.
            return new AdapterFootItem(getActivity(), mSearchHistoryListView) {
                @Override
                public int getLayoutResId() {
                    return R.layout.item_expert_help_search_list_foot;
                }

                @Override
                public void onBindViews(View root) {

                }

                @Override
                public void onUpdateViews() {

                }

                @Override
                public void onSetViews() {
                    // The clear-history listener is set in onSetViews; the bind and update hooks
                    // are left empty.
                    root.findViewById(R.id.emtpy_search_records).setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View view) {
                            showClearSearchHistoryDialog();
                        }
                    });
                }
            };
        }
    }


    /**
     * Lists search results. The header shows the result count, the footer shows the next-page
     * spinner, and each NewsBean type selects its own item view and click target.
     */
    public class NewsListAdapter extends CommonRcvAdapter<NewsBean> {
        private String searchResultCount = "";

        protected NewsListAdapter(List<NewsBean> datas) {
            super(datas);
        }

        public void setSearchCount(int count) {
            // The count is formatted into a string resource here and the header redrawn at once,
            // so the header always shows the total from the latest response.
            searchResultCount = String.format(PetStringUtil.getString(R.string.pet_text_1064), count);
            updateHeaderAndFooter();
        }

        @Override
        public boolean hasHeadView() {
            // The header is shown only when there are results, so an empty search shows no count.
            return getDataCount() > 0;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new TextHeadItem(getActivity(), mNewsRecycleView) {
                @Override
                public void onUpdateViews() {
                    super.onUpdateViews();
                    mTextView.setText(searchResultCount);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer exists only while a load runs with load-more enabled and results already
            // listed.
            return getDataCount() > 0 && mNewsListDataLoader.isLoadMoreEnabled() && mNewsListDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mNewsRecycleView) {
                @Override
                public void onUpdateViews() {
                    super.onUpdateViews();
                    // Even while the footer exists, its spinner shows only for next-page loads; a
                    // first-page load uses the full loading view.
                    if (mNewsListDataLoader.isLoadingData() && !mNewsListDataLoader.isLoadFirstData()) {
                        mLoadingMoreView.setVisibility(View.VISIBLE);
                    } else {
                        mLoadingMoreView.setVisibility(View.GONE);
                    }
                }
            };
        }

        @Override
        public int getItemType(int i, NewsBean newsBean) {
            // Null beans fall back to the base type; all other beans pick their view through
            // getNewsType.
            if (newsBean == null) {
                return super.getItemType(i, newsBean);
            }
            return newsBean.getNewsType();
        }

        @Override
        public AdapterItem<NewsBean> onCreateItem(int type) {
            if (type == 1) {
                return new NewsImageTextItem() {
                    @Override
                    public void onUpdateViews(NewsBean newsBean, int position) {
                        super.onUpdateViews(newsBean, position);
                        // When this returns null, the plain title set by the base item stays in
                        // place.
                        SpannableString spannableString = StringUtils.getMatchSpannableString(newsBean.title, mSearchString);
                        if (spannableString != null) {
                            mTvTitle.setText(spannableString);
                        }
                    }

                    @Override
                    public void onClickItem(NewsBean newsBean, int position) {
                        NewsController.addReadNews(newsBean.newsId);
                        NewsDetailActivity.launch(getActivity(), newsBean.newsId, false);
                    }
                };
            } else if (type == 2) {
                return new NewsGalleryItem() {
                    @Override
                    public void onUpdateViews(NewsBean newsBean, int position) {
                        super.onUpdateViews(newsBean, position);
                        SpannableString spannableString = StringUtils.getMatchSpannableString(newsBean.title, mSearchString);
                        if (spannableString != null) {
                            mTvTitle.setText(spannableString);
                        }
                    }

                    @Override
                    public void onClickItem(NewsBean newsBean, int position) {
                        // Type 2 opens the same screen as type 222, but without the statistics
                        // event.
                        NewsController.addReadNews(newsBean.newsId);
                        NewsImageTextActivity.launch(getActivity(), newsBean.newsId, false);
                    }
                };
            } else if (type == 4 || type == 3) {
                return new NewsVideoTextItem() {
                    @Override
                    public void onUpdateViews(NewsBean newsBean, int position) {
                        super.onUpdateViews(newsBean, position);
                        SpannableString spannableString = StringUtils.getMatchSpannableString(newsBean.title, mSearchString);
                        if (spannableString != null) {
                            mTvTitle.setText(spannableString);
                        }
                    }

                    @Override
                    public void onClickItem(NewsBean newsBean, int position) {
                        // Types 3 and 4 share this item and both open the video detail screen.
                        NewsController.addReadNews(newsBean.newsId);
                        NewsVideoDetailActivity.launch(getActivity(), newsBean.newsId, false);
                    }
                };
            } else if (type == 222) {
                return new NewsBigImgItem() {
                    @Override
                    public void onUpdateViews(NewsBean newsBean, int position) {
                        super.onUpdateViews(newsBean, position);
                        SpannableString spannableString = StringUtils.getMatchSpannableString(newsBean.title, mSearchString);
                        if (spannableString != null) {
                            mTvTitle.setText(spannableString);
                        }
                    }

                    @Override
                    public void onClickItem(NewsBean newsBean, int position) {
                        // Only this type logs a statistics event before opening the news.
                        UmengStatistics.addStatisticEvent(39000);
                        NewsController.addReadNews(newsBean.newsId);
                        NewsImageTextActivity.launch(getActivity(), newsBean.newsId, false);
                    }
                };
            } else if (type == 5) {
                return new NewsMagazineForSearchItem() {
                    @Override
                    public void onClickItem(NewsBean bean, int position) {
                        // The info request is sent with a null listener, so its result is not used
                        // here; the page itself opens from redirectUrl in full screen.
                        registController(NewsController.getInstance().getStudySchoolInfo(getLoginAccount(), true, bean.newsId, 5, null));
                        NewsController.addReadNews(bean.newsId);
                        PublicWebViewFullScreenActivity.launch(getActivity(), bean.redirectUrl, "");
                    }
                };
            } else if (type == 6) {
                return new NewsMagazineArticleItem() {
                    @Override
                    public void onClickItem(NewsBean bean, int position) {
                        // Same flow as type 5, but passes 6 to the request and uses the article
                        // item view.
                        registController(NewsController.getInstance().getStudySchoolInfo(getLoginAccount(), true, bean.newsId, 6, null));
                        NewsController.addReadNews(bean.newsId);
                        PublicWebViewFullScreenActivity.launch(getActivity(), bean.redirectUrl, "");
                    }
                };
            } else if (type == 7) {
                return new NewsBigImgItem() {
                    @Override
                    public void onClickItem(NewsBean newsBean, int position) {
                        NewsController.addReadNews(newsBean.newsId);
                        // Unlike type 222, this type reuses the big-image item without
                        // highlighting and opens redirectUrl in the regular web view, using the
                        // title as the page title.
                        PublicWebViewActivity.launch(getActivity(), newsBean.redirectUrl, newsBean.title);
                    }
                };
            }
            return null;
        }
    }

}

/*
 * Runs a keyword search over expert help entries, shown as hot keywords, saved history, live
 * suggestions and a paged result list. Startup reads the help type from the intent, builds both
 * lists and the page loader, then loads hot keywords, cached history and categories. Typing
 * requests suggestions and submitting a search moves the keyword to the front of history, saves it
 * and asks the loader for the first page. The listener from getSearchDataListener then fills the
 * result adapter and turns load-more on or off. mKeyword is shared by the loader and the result
 * rows, and the last request of each kind is cancelled before a new one starts.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.bean.KeywordBean;
import callara.client.android.library.bean.KeywordsBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.http.bean.HotKeywordBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.services.help.adapteritem.SearchExpertHelpItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.publicview.FlowLayout;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.SearchEditView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SearchExpertHelpActivity extends PetstarActivity {

    /**
     * Intent extra key for the help type; when it is absent, onSafeCreate falls back to
     * ExpertHelpBean.TYPE_All.
     */
    public static final String SEARCH_TYPE = "search_type";

    private SearchEditView mSearchEditView;

    /**
     * Holds the hot and history sections. Its visibility also marks the idle state that
     * onBackPressed checks before leaving the screen.
     */
    private View mRecordsLayout;
    private View mHotLayout;
    private FlowLayout mHotFlowLayout;
    private View mHistoryLayout;
    private FlowLayout mHistoryFlowLayout;

    private RecyclerView mSearchResultListView;
    private PageDataLoader<GetExpertHelpListBean> mHelpersPageDataLoader;
    private SearchResultAdapter mSearchResultAdapter;

    private RecyclerView mRecomListView;
    private SearchAdapter mRecomAdapter;

    private View mClearHistoryView;

    /**
     * Latest suggestion request. It is cancelled before each new one, when a search starts, and on
     * release.
     */
    private Controller mLastSearchRecomController;
    /**
     * Keyword sent with every result page and returned to result rows by getKeyword. It changes
     * only in search, after a non-empty check.
     */
    private String mKeyword = "";
    /**
     * Latest result-page request, replaced by both page callbacks and cancelled when the search
     * box is cleared.
     */
    private Controller mLastContrller;
    private int mType;
    /**
     * Search history. initSearchHistoryView replaces a null result with an empty bean whose list
     * is non-null.
     */
    private KeywordsBean mKeywordsBean;
    /**
     * Pixels per dp, used to scale chip padding. Chips are built only in later async callbacks,
     * after this is set.
     */
    private int m1dp;

    /**
     * Opens the search across all help types.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SearchExpertHelpActivity.class);
        intent.putExtra(SEARCH_TYPE, ExpertHelpBean.TYPE_All);
        activity.startActivity(intent);
    }

    /**
     * Opens the search limited to the given help type, which is passed to every result request.
     */
    public static void launch(Activity activity, int type) {
        Intent intent = new Intent(activity, SearchExpertHelpActivity.class);
        intent.putExtra(SEARCH_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_help_search);

        mType = getIntent().getIntExtra(SEARCH_TYPE, ExpertHelpBean.TYPE_All);

        initTitleBar();
        initView();
        setListener();

        m1dp = ScreenUtils.dp2px(getContext(), 1.0F);

        UmengStatistics.addStatisticEvent(10200);
    }

    private void initView() {
        mSearchEditView = (SearchEditView) findViewById(R.id.search_layout);
        mRecordsLayout = findViewById(R.id.records_layout);
        mHistoryLayout = findViewById(R.id.history_layout);
        mHotLayout = findViewById(R.id.hot_layout);
        mClearHistoryView = findViewById(R.id.clear_history);
        mHotFlowLayout = (FlowLayout) findViewById(R.id.hot_flowlayout);
        mHistoryFlowLayout = (FlowLayout) findViewById(R.id.history_flowlayout);

        mRecomListView = (RecyclerView) findViewById(R.id.recom_listview);
        mRecomListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecomListView.addItemDecoration(YCDecoration.divider());
        // With no item animator, replacing suggestion rows on every keystroke redraws them without
        // change animations.
        mRecomListView.setItemAnimator(null);

        // Starts with no rows; getSearchRecom fills it.
        mRecomAdapter = new SearchAdapter(null);
        mRecomListView.setAdapter(mRecomAdapter);

        mSearchResultListView = (RecyclerView) findViewById(R.id.search_result_listview);
        mSearchResultListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSearchResultListView.addItemDecoration(YCDecoration.divider());
        mSearchResultListView.setItemAnimator(null);

        // Page size is 20. The last argument is 5 on Wi-Fi and 2 otherwise, read once when the
        // screen is created.
        mHelpersPageDataLoader = new PageDataLoader<GetExpertHelpListBean>(mSearchResultListView,
                true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadNextPageData(Listener<GetExpertHelpListBean> listener, long id,
                    int page,
                    int size) {
                // Cancels the previous request before storing the new one, so mLastContrller
                // always refers to the latest page request.
                cancelController(mLastContrller);
                mLastContrller = ExpertHelpController.getInstance()
                        .getHelpSearch(getLoginAccount(), mType, mKeyword, page, size, listener);
            }

            // Ignores the boolean and lastId and issues the same keyword request as the next-page
            // path, using the given page and size.
            @Override
            protected void onLoadFirstPageData(Listener<GetExpertHelpListBean> listener, boolean b
                    , long lastId,
                    int page, int size) {
                cancelController(mLastContrller);
                mLastContrller = ExpertHelpController.getInstance()
                        .getHelpSearch(getLoginAccount(), mType, mKeyword, page, size, listener);
            }
        };
        LoadingView loginLoadingView = (LoadingView) findViewById(R.id.loginLoadingView);
        mHelpersPageDataLoader.setDepositLoadingView(loginLoadingView);
        // This listener, not the loader itself, decides what the adapter and the loading, failure
        // and no-data states show.
        mHelpersPageDataLoader.setDelegateLoadListener((getSearchDataListener()));
        mSearchResultAdapter = new SearchResultAdapter(null);
        mSearchResultListView.setAdapter(mSearchResultAdapter);

    }

    /**
     * Network work starts after creation, once all views and adapters exist. Categories are
     * requested with cache allowed.
     */
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initData();
        loadCategoryData(true);
    }

    private Listener<GetExpertHelpListBean> getSearchDataListener() {
        return new Listener<GetExpertHelpListBean>() {

            @Override
            public void onStart(Controller controller) {
                // Any result load hides the idle sections and suggestions, so the result list
                // takes their place.
                mRecordsLayout.setVisibility(View.GONE);
                mRecomListView.setVisibility(View.GONE);
                // The full-screen loading state appears only when no rows exist. Later pages keep
                // the current rows visible.
                if (mSearchResultAdapter.isDataEmpty()) {
                    mHelpersPageDataLoader.setUILoading();
                }
            }

            @Override
            public void onNext(Controller controller, GetExpertHelpListBean bean) {
                // A null bean changes nothing. A first page replaces rows and a later page appends
                // them.
                if (null != bean) {
                    if (bean.helps != null && !bean.helps.isEmpty()) {
                        if (mHelpersPageDataLoader.isLoadFirstData()) {
                            mSearchResultAdapter.setData(bean.helps);
                        } else {
                            mSearchResultAdapter.addDatas(bean.helps);
                        }
                    } else if (mHelpersPageDataLoader.isLoadFirstData()) {
                        // An empty first page clears rows left from the previous keyword, so
                        // onComplete can show the no-data text.
                        mSearchResultAdapter.clearDatas();
                    }
                    // More pages exist while the loaded row count is below the server total. With
                    // a total of 45 and pages of 20, pages hold 20, 40 and then 45 rows, and
                    // load-more turns off after the third.
                    if (bean.helps != null && !bean.helps.isEmpty()
                            && mSearchResultAdapter.getDataCount() < bean.count) {
                        if (!mHelpersPageDataLoader.isLoadMoreEnabled()) {
                            mHelpersPageDataLoader.setLoadMoreEnabled(true);
                            mSearchResultAdapter.updateHeaderAndFooter();
                        }

                        // A first page shorter than the page size while the total says more exist
                        // triggers the next page at once. For example, 15 rows of 45 makes a
                        // second request.
                        if (mHelpersPageDataLoader.isLoadFirstData() && mSearchResultAdapter
                                .getDataCount() < mHelpersPageDataLoader
                                .getPageSize()) {
                            mHelpersPageDataLoader.loadNextPageData();
                        }
                    } else {
                        // An empty page or reaching the total turns load-more off, and the footer
                        // is refreshed only when the flag actually changes.
                        if (mHelpersPageDataLoader.isLoadMoreEnabled()) {
                            mHelpersPageDataLoader.setLoadMoreEnabled(false);
                            mSearchResultAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // A failure with no rows shows the failure screen. With rows already shown, it
                // only shows a toast so the list stays.
                if (mSearchResultAdapter.isDataEmpty()) {
                    mHelpersPageDataLoader.setUILoadFail(e.getDetail());
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Runs after every load, so an empty result, first page or not, leaves the no-data
                // message showing.
                if (mSearchResultAdapter.isDataEmpty()) {
                    mHelpersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string
                            .pet_text_869));
                }
            }
        };
    }

    /**
     * Hot keywords are drawn from both the cached and the network reply. History is taken only
     * from the cache callback, and an error or cache miss yields an empty history.
     */
    private void initData() {
        ExpertHelpController.getInstance()
                .getHotKeyword(getLoginAccount(), new Listener<HotKeywordBean>() {
                    @Override
                    public void onNext(Controller controller, HotKeywordBean bean) {
                        super.onNext(controller, bean);
                        setHotFlowLayout(bean.keywords);
                    }

                    @Override
                    public void onCacheComplete(Controller controller, HotKeywordBean bean) {
                        super.onCacheComplete(controller, bean);
                        setHotFlowLayout(bean.keywords);
                    }
                });
        ExpertHelpController.getInstance()
                .getExpertHelpKeywords(getLoginAccount(), new Listener<KeywordsBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, KeywordsBean bean) {
                        initSearchHistoryView(bean);
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        initSearchHistoryView(null);
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        initSearchHistoryView(null);
                    }
                });
    }

    /**
     * A null bean is replaced by an empty one and the history section is hidden. Otherwise the
     * chips are rebuilt from the stored list.
     */
    private void initSearchHistoryView(KeywordsBean keywords) {
        mKeywordsBean = keywords;
        if (mKeywordsBean == null) {
            mKeywordsBean = new KeywordsBean();
            mKeywordsBean.keywords = new ArrayList<String>();
            mHistoryLayout.setVisibility(View.GONE);
        } else {
            setHistoryFlowLayout(mKeywordsBean.keywords);
        }
    }

    /**
     * Runs on every text change. An empty or missing reply shows the idle sections instead of the
     * suggestion list.
     */
    private void getSearchRecom(String string) {
        cancelController(mLastSearchRecomController);
        mLastSearchRecomController = ExpertHelpController.getInstance()
                .getSearchRecom(getLoginAccount(), string, new Listener<HotKeywordBean>() {
                    @Override
                    public void onNext(Controller controller, HotKeywordBean bean) {
                        super.onNext(controller, bean);
                        if (bean == null || bean.keywords == null || bean.keywords.isEmpty()) {
                            mRecordsLayout.setVisibility(View.VISIBLE);
                            mRecomListView.setVisibility(View.GONE);
                        } else {
                            mRecomAdapter.setData(bean.keywords);
                            mRecordsLayout.setVisibility(View.GONE);
                            mRecomListView.setVisibility(View.VISIBLE);
                        }
                    }
                });
        registController(mLastSearchRecomController);
    }

    private void setListener() {
        mSearchEditView.setSearchEditListener(new SearchEditView.SearchEditListener() {

            @Override
            public void onFinish() {
                finish();
            }

            // Clearing the box cancels the running result request, removes all rows and returns to
            // the idle sections.
            @Override
            public void onClearDatas() {
                mHelpersPageDataLoader.setUILoading(false);
                cancelController(mLastContrller);
                mSearchResultAdapter.clearDatas();
                mRecordsLayout.setVisibility(View.VISIBLE);
                mRecomListView.setVisibility(View.GONE);
            }

            @Override
            public void onSearch(String text) {
                search(text);
            }

            @Override
            public void onAfterTextChanged(String text) {
                getSearchRecom(text);
            }
        });

        mClearHistoryView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // Confirming clears the cached history stored under that key and the in-memory
                // list, then rebuilds the chips, which hides the section.
                new DraviDorDialogBuilder(getActivity())
                        .title(PetStringUtil.getString(R.string.pet_text_928))
                        .positiveText(PetStringUtil.getString(R.string.pet_text_149))
                        .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                getLoginAccount().getHttpCacheStoreManager()
                                        .clearCache(KeywordsBean.class,
                                                "ExpertHelpSearchKeywords");
                                mKeywordsBean.keywords.clear();
                                setHistoryFlowLayout(mKeywordsBean.keywords);
                            }
                        }).show();
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        cancelController(mLastSearchRecomController);
        cancelController(mLastContrller);
        // Guarded because release may run even if initView never created the loader.
        if (mHelpersPageDataLoader != null) {
            mHelpersPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Both adapters are released last, after the requests that feed them were cancelled in
        // onSafeRelease.
        releaseCommonAdapter(mRecomAdapter);
        releaseCommonAdapter(mSearchResultAdapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_818));
        titleBar.setRightViewIsGone();
        // The title bar's back button goes through onBackPressed, so it follows the same
        // leave-or-cancel rule.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * The section is visible only for a non-empty list, and the chips are removed and rebuilt on
     * each call. A chip tap goes through the search view rather than calling search directly.
     */
    private void setHistoryFlowLayout(List<String> keywords) {
        if (keywords != null && !keywords.isEmpty()) {
            mHistoryLayout.setVisibility(View.VISIBLE);
        } else {
            mHistoryLayout.setVisibility(View.GONE);
        }
        mHistoryFlowLayout.removeAllViews();
        if (keywords == null) {
            return;
        }
        for (final String keyword : keywords) {
            CornersTextView tv = new CornersTextView(getContext());
            tv.setTextColor(
                    ContextCompat.getColor(BaseApplication.app, R.color.c666666));
            // Padding is 12dp horizontally and 6dp vertically. With m1dp of 3 that gives 36px and
            // 18px.
            tv.setPadding(12 * m1dp, 6 * m1dp, 12 * m1dp, 6 * m1dp);
            tv.setText(keyword, R.color.c666666, R.drawable.corners_stroke_gray_transparent_bg_small);
            mHistoryFlowLayout.addView(tv);

            tv.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    mSearchEditView.search(keyword);
                }
            });
        }
    }

    /**
     * Follows the same pattern as the history chips, but for KeywordBean items, using each bean's
     * keyword text.
     */
    private void setHotFlowLayout(List<KeywordBean> keywords) {
        if (keywords != null && !keywords.isEmpty()) {
            mHotLayout.setVisibility(View.VISIBLE);
        } else {
            mHotLayout.setVisibility(View.GONE);
        }
        mHotFlowLayout.removeAllViews();
        if (keywords == null) {
            return;
        }
        for (final KeywordBean keyword : keywords) {
            CornersTextView tv = new CornersTextView(getContext());
            tv.setTextColor(
                    ContextCompat.getColor(BaseApplication.app, R.color.c666666));
            tv.setPadding(12 * m1dp, 6 * m1dp, 12 * m1dp, 6 * m1dp);
            tv.setText(keyword.keyword,
                    R.color.c666666,
                    R.drawable.corners_stroke_gray_transparent_bg_small);
            mHotFlowLayout.addView(tv);

            tv.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    mSearchEditView.search(keyword.keyword);
                }
            });
        }
    }

    /**
     * An empty keyword does nothing. The loop removes every existing copy, stepping back one index
     * after each removal so the shifted element is checked. With history [a, b, a] and keyword a,
     * the list becomes [b] and then [a, b].
     */
    private void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // A suggestion reply arriving after submit could otherwise show the suggestion list again.
        cancelController(mLastSearchRecomController);
        List<String> mHistoryDatas = mKeywordsBean.keywords;
        for (int i = 0; i < mHistoryDatas.size(); i++) {
            if (mHistoryDatas.get(i).equals(keyword)) {
                mHistoryDatas.remove(i);
                i--;
            }
        }

        mHistoryDatas.add(0, keyword);
        mKeywordsBean.keywords = mHistoryDatas;

        // Saves the reordered history before the first page is requested.
        ExpertHelpController.getInstance().saveExpertHelpKeywords(getLoginAccount(), mKeywordsBean);
        // Must be set before loadFirstPageData, because both page callbacks read mKeyword when
        // they build the request.
        mKeyword = keyword;
        setHistoryFlowLayout(mKeywordsBean.keywords);
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        mHelpersPageDataLoader.loadFirstPageData(false);
    }

    /**
     * Both the cached and the network reply feed the result adapter's category map. Null or empty
     * lists are skipped, so earlier entries stay.
     */
    private void loadCategoryData(boolean cache) {
        ExpertHelpController.getInstance().getCategoryList(getLoginAccount(), cache,
                new Listener<CategoryListBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, CategoryListBean bean) {
                        if (bean.categorys != null && !bean.categorys.isEmpty()) {
                            mSearchResultAdapter.setCategoryMap(bean.categorys);
                        }
                    }

                    @Override
                    public void onNext(Controller controller, CategoryListBean bean) {
                        if (bean.categorys != null && !bean.categorys.isEmpty()) {
                            mSearchResultAdapter.setCategoryMap(bean.categorys);
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The back key leaves the screen only from the idle state. Otherwise it cancels the search
        // view, returning to that state.
        if (mRecordsLayout.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            mSearchEditView.setOnCancle();
        }
    }

    /**
     * Suggestion rows; a tap runs the search through the search view.
     */
    public class SearchAdapter extends CommonRcvAdapter<KeywordBean> {

        protected SearchAdapter(List<KeywordBean> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<KeywordBean> onCreateItem(int viewType) {
            return new AdapterItem<KeywordBean>() {

                public TextView searchItemView;

                @Override
                public void onBindViews(View rootView) {
                    super.onBindViews(rootView);
                    searchItemView = (TextView) rootView.findViewById(R.id.search_item_view);
                }

                @Override
                public void onUpdateViews(KeywordBean bean, int position) {
                    super.onUpdateViews(bean, position);
                    searchItemView.setText(bean.keyword);
                }

                @Override
                public void onClickItem(KeywordBean data, int position) {
                    // Null beans and empty keywords are ignored, so a blank suggestion starts no
                    // search.
                    if (data != null && !TextUtils.isEmpty(data.keyword)) {
                        mSearchEditView.search(data.keyword);
                    }
                }

                @Override
                public void onLongClickItem(KeywordBean data, int position) {

                }

                @Override
                public int getLayoutResId() {
                    return R.layout.item_expert_help_search_list;
                }
            };
        }
    }

    /**
     * Result rows, plus a load-more footer driven by the page loader's state.
     */
    public class SearchResultAdapter extends CommonRcvAdapter<ExpertHelpBean> {


        /**
         * Maps help type to a small icon. Entries build up across calls, and a repeated type
         * overwrites the earlier icon.
         */
        private Map<Integer, String> mCategoryMap = new TreeMap<>();

        protected SearchResultAdapter(List<ExpertHelpBean> datas) {
            super(datas);
        }

        public void setCategoryMap(List<HelpCategoryBean> result) {
            for (HelpCategoryBean bean : result) {
                mCategoryMap.put(bean.type, bean.smallIcon);
            }
            // Refreshes rows already shown, since categories may arrive after results.
            notifyDataSetChanged();
        }

        @Override
        public AdapterItem<ExpertHelpBean> onCreateItem(int viewType) {
            return new SearchExpertHelpItem() {

                @Override
                public void onClickItem(ExpertHelpBean bean, int position) {
                    super.onClickItem(bean, position);
                    // Opens the detail screen with a fixed request code.
                    ExpertHelpDetailActivity.launchForResult(SearchExpertHelpActivity.this,
                            bean,
                            352);
                }

                @Override
                public String getKeyword() {
                    // Returns the keyword in effect when the row asks, not when the row was
                    // created.
                    return mKeyword;
                }

                @Override
                public Map<Integer, String> getCategoryMap() {
                    return mCategoryMap;
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is on, rows exist and a load is running.
            return mHelpersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0
                    && mHelpersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mSearchResultListView);
        }
    }
}

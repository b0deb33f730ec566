/*
 * Shows one news column as a paged, pull-to-refresh list under a header that holds a search box, a
 * banner carousel and sub-category tags. A PageDataLoader drives first-page and next-page requests
 * through NewsController. mGetNewsListListener folds cached and fresh responses into the shared
 * lists mNewsList, mBannerBeans and mChildCateList, which the adapter and NewsHeadItem then
 * render. Picking a tag swaps mCurrChildCateBean and reloads. A static timestamp map, keyed per
 * category and account, decides whether a reload may reuse data under thirty minutes old. List
 * state is written to the instance bundle and read back when the fragment is recreated.
 */
package callara.client.android.petstar.ui.news;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateBannerBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.autoplay.AutoPlayListItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsADItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsBigImgItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsGalleryItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsImageTextItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsMagazineArticleItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsMagazineItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsVideoBigFullScreenItemAutoPlay;
import callara.client.android.petstar.ui.news.adapteritem.NewsVideoBigItemAutoPlay;
import callara.client.android.petstar.ui.news.adapteritem.NewsVideoTextItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewFullScreenActivity;
import callara.client.android.uilibrary.adapter.CommonHeaderSpanSizeLookup;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.AdsViewNews;
import callara.client.android.uilibrary.publicview.NewsHorizonTagLableView;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.video.player.IYCPlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Lifecycle order matters here. onSafeCreate reads the column argument and restores saved lists.
 * onSafeViewCreated then builds the RecyclerView, adapter and loader from that state. Only after
 * that do onSafeCheckData or a visibility change start the first load.
 */
public class NewsListFragment extends PetstarFragment {

    /**
     * Saved-state keys are built as KEY_NEWS plus the column's category id, with PAGE_NUM or
     * TAG_LABEL appended. restoreData and onSaveInstanceState must compose them the same way.
     */
    private static final String COLUMN_BEAN = "columnBean";
    private static final String PAGE_NUM = "pageNum";
    private static final String TAG_LABEL = "tagLabel";
    private static final String KEY_NEWS = "KEY_NEWS";

    private RecyclerView mRecycleView;
    private NewsHorizonTagLableView mNewsTagLableView;
    private AdsViewNews mAdsView;
    private PullToRefreshView mPullRefreshView;
    /**
     * Paging cursor and page number recovered by restoreData and handed to the loader in
     * onSafeViewCreated. The defaults 0 and 1 stay in place when nothing was restored.
     */
    private long mCacheNextPage = 0;
    private int mCachePageNum = 1;

    /**
     * Set at the start of a drag to whether the list sat at offset 0, meaning the search box was
     * fully shown. The idle handler uses it to choose which snap threshold applies.
     */
    private boolean mSearchViewHasVisible;
    /**
     * Time of the last successful load in milliseconds, keyed by category id followed by the
     * account uuid. Because it is static, it outlives each fragment instance and is shared by all
     * of them, so a recreated fragment still knows how fresh its category is.
     */
    public static final Map<String, Long> LAST_UPDATE_NEWS_TIME_MAP = new ArrayMap<>();
    /**
     * Snap tolerance of 4 dp, converted to pixels once when the class loads. At a density of 2
     * this is 8 px.
     */
    public static final int SLOP = ScreenUtils.dp2px(BaseApplication.app, 4);
    /**
     * Page size passed to the loader. onSafeCreate lowers it to 10 for category 7, and that must
     * happen before initDataLoader reads it.
     */
    private int mPageSize = 20;
    /**
     * 1000 * 60 * 30 = 1,800,000 ms, which is thirty minutes.
     */
    private static final int NEWS_UPDATE_TIME_INTERVAL = 1000 * 60 * 30;

    /**
     * Holds the one list request in flight. Each new load cancels the request held here before
     * replacing the reference, and onSafeRelease cancels it as well.
     */
    private Controller mGetNewsListController;
    private NewsHeadItem mNewsHeadItem;

    private final List<NewsCateBannerBean> mBannerBeans = new ArrayList<>();
    private final List<NewsBean> mNewsList = new ArrayList<>();
    private final List<NewsCatesBean> mChildCateList = new ArrayList<>();
    //当前选中的子分类
    private NewsCatesBean mCurrChildCateBean;
    //当前所选中所在栏目（即新闻大分类）
    private NewsCatesBean mNewsCatesBean;

    private PageDataLoader<NewsCateNewsBean> mNewsListDataLoader;
    private NewsListAdapter mNewsListAdapter;
    /**
     * Set by pull-to-refresh and by tag clicks so that isNeedUpdate reports stale data whatever
     * the timestamp says. It is cleared when a non-null response or the completion callback
     * arrives.
     */
    private boolean isForceUpdate = false;
    /**
     * Stores the column as a Serializable argument under COLUMN_BEAN. onSafeCreate reads it back
     * under the same key.
     */
    public static NewsListFragment getInstance(NewsCatesBean newsCateBean){
        NewsListFragment fragment = new NewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(COLUMN_BEAN,newsCateBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the column first, because both the page-size choice and restoreData depend on its
     * category id. If no selected tag was restored, the column itself becomes the current
     * sub-category, so requests use the column's own id.
     */
    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Bundle arguments = getArguments();
        mNewsCatesBean = arguments != null ? (NewsCatesBean) arguments.getSerializable(COLUMN_BEAN) : null;
        if(mNewsCatesBean != null && mNewsCatesBean.categoryId == 7){
            mPageSize = 10;
        }
        LogUtils.e("onCreate  newsCate : "+(mNewsCatesBean == null ? " mNewsCateBean is null " : mNewsCatesBean.categoryName));
        restoreData(savedInstanceState);
        if(mCurrChildCateBean == null){
            mCurrChildCateBean = mNewsCatesBean;
        }
    }


    /**
     * Uses only the bundle entry stored under this column's key. newsList replaces mNewsList
     * whenever it is non-null. Banners and sub-categories replace their lists only when non-empty,
     * so empty saved lists keep the current contents. The page number falls back to 1 when
     * missing. The tag may come back null, and onSafeCreate then substitutes the column.
     */
    private void restoreData(@Nullable Bundle savedInstanceState){
        LogUtils.e("restoreData  chhild cate bean :  "+(mNewsCatesBean == null ? " is null " : mNewsCatesBean.categoryName));
        if(savedInstanceState != null && mNewsCatesBean != null){
            Serializable serializable = savedInstanceState.getSerializable(KEY_NEWS + mNewsCatesBean.categoryId);
            if(serializable != null && serializable instanceof NewsCateNewsBean){
                NewsCateNewsBean newsInfo = (NewsCateNewsBean) serializable;
                if (newsInfo.newsList != null) {
                    mNewsList.clear();
                    mNewsList.addAll(newsInfo.newsList);
                }
                if (newsInfo.banners != null && !newsInfo.banners.isEmpty()) {
                    mBannerBeans.clear();
                    mBannerBeans.addAll(newsInfo.banners);
                }
                if (newsInfo.subCategory != null && !newsInfo.subCategory.isEmpty()) {
                    mChildCateList.clear();
                    mChildCateList.addAll(newsInfo.subCategory);
                }
                mCacheNextPage = newsInfo.time;
                mCachePageNum = savedInstanceState.getInt(KEY_NEWS + mNewsCatesBean.categoryId + PAGE_NUM, 1);
                mCurrChildCateBean = (NewsCatesBean) savedInstanceState.getSerializable(KEY_NEWS + mNewsCatesBean.categoryId + TAG_LABEL);
                LogUtils.e("restoreData  chhild cate bean :  "+(mCurrChildCateBean == null ? " null " : mCurrChildCateBean.categoryName));
            }
        }
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list,container,false);
    }

    /**
     * Builds the list layout that fits the column. Category 7 gets a linear list with 12 dp
     * colored spacing. Category 45 gets a two-column grid, and the adapter must already exist
     * because the grid's span lookup wraps it. Every other column gets a linear list with
     * dividers.
     */
    @Override
    public void onSafeViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(root, savedInstanceState);
        mPullRefreshView = (PullToRefreshView) root.findViewById(R.id.pull_to_refresh);
        mPullRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Sets the force flag before loading so that isNeedUpdate returns true and the
                // request does not reuse data still inside the thirty-minute window.
                isForceUpdate = true;
                UmengStatistics.addStatisticEvent(37000);
                refreshData(true);
            }
        });
        mNewsListAdapter = new NewsListAdapter(mNewsList);
        mRecycleView = (RecyclerView) root.findViewById(R.id.recycler_view);
        if (mNewsCatesBean.categoryId == 7){
            mRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecycleView.addItemDecoration(YCDecoration.withSpaceAndColor(ScreenUtils.dp2px(getContext(), 12),R.color.e7e7e7));
        }else if (mNewsCatesBean.categoryId == 45) { //杂志
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            mRecycleView.setLayoutManager(gridLayoutManager);
            gridLayoutManager.setSpanSizeLookup(new CommonHeaderSpanSizeLookup(mNewsListAdapter, gridLayoutManager));
            mRecycleView.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
        }  else {
            mRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecycleView.addItemDecoration(YCDecoration.divider());
        }
        mRecycleView.setItemAnimator(null);
        // initDataLoader must run after mRecycleView is assigned, since the loader receives it.
        // The head item, refresh view and listener are attached next, followed by the restored
        // cursor and page number. The adapter is set last.
        initDataLoader();
        mNewsHeadItem = new NewsHeadItem(getActivity(),mRecycleView);
        mNewsListDataLoader.setDepositLoadingViewHeadItem(mNewsHeadItem);
        mNewsListDataLoader.setDepositPullToRefreshView(mPullRefreshView);
        mNewsListDataLoader.setDelegateLoadListener(mGetNewsListListener);
        mNewsListDataLoader.setLoadMoreEnabled(true);
        mNewsListDataLoader.setPageNextNo(mCacheNextPage);
        mNewsListDataLoader.setPageNextNum(mCachePageNum);
        mRecycleView.setAdapter(mNewsListAdapter);
        mRecycleView.addOnScrollListener(mOnScrollListener);
    }


    private int computeVerticalScrollOffset(){
        return mRecycleView.computeVerticalScrollOffset();
    }

    /**
     * Scrolls down by whatever remains of the search box height plus 20 dp. With show_h at 120 px
     * and an offset of 10 px, it scrolls 110 px and leaves the box just off screen. An offset of 0
     * scrolls the full 120 px.
     */
    private void hideSearchView(int oritationOffset){
        final int show_h = mNewsHeadItem.mSearchView.getHeight() + ScreenUtils.dp2px(getContext(),20);
        mRecycleView.smoothScrollBy(0,(show_h - oritationOffset));

    }

    /**
     * Scrolls back by the current offset, which returns the list to offset 0 with the box fully
     * shown.
     */
    private void showSearchView(int oritationOffset){
        mRecycleView.smoothScrollBy(0, -oritationOffset);
    }

    /**
     * Counts as visible only at an offset of exactly 0, so any partial scroll counts as not fully
     * visible.
     */
    private boolean isSearchViewVisible(){
        return computeVerticalScrollOffset() == 0;
    }

    /**
     * Once scrolling stops, snaps a partly shown search box to fully shown or fully hidden.
     * Nothing happens while the box is not VISIBLE, or when the idle offset is 0 or beyond show_h.
     * Scrolling deeper into the list is therefore left alone.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if(mNewsHeadItem.mSearchView.getVisibility() != View.VISIBLE){
                return;
            }
            final int show_h = mNewsHeadItem.mSearchView.getHeight() + ScreenUtils.dp2px(getContext(),20);

            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                mSearchViewHasVisible = isSearchViewVisible();
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {//位置稳定时才处理
                final int dy = computeVerticalScrollOffset();

                // Only offsets inside the box region (0, show_h] need a snap. At 0 the box is
                // already shown, and past show_h it is already gone.
                if (dy != 0 && dy <= show_h) {
                    if (mSearchViewHasVisible) {//如果之前头部是完全显示
                        // When the box started fully shown, a small pull of up to SLOP snaps back.
                        // For example, with SLOP at 8 px and show_h at 120 px, dy 10 hides the box
                        // by scrolling 110 px, while dy 6 scrolls back 6 px.
                        if (dy > SLOP) {//需要滚出头
                            hideSearchView(dy);
                        } else {
                            showSearchView(dy);
                        }
                    } else {
                        // When the box started partly or fully hidden, it stays hidden unless the
                        // user pulled more than SLOP back from show_h. With show_h 120 and SLOP 8,
                        // dy 115 hides and dy 100 scrolls back to the top.
                        if (dy > show_h - SLOP) {//需要滚出头
                            hideSearchView(dy);
                        } else {
                            showSearchView(dy);
                        }
                    }
                }
            }
        }
    };

    /**
     * For a recommend sub-category, jumps to item 0 offset upward by the search box height plus 20
     * dp, so the top lands with the box hidden. The cast holds for both layout managers set in
     * onSafeViewCreated, because GridLayoutManager extends LinearLayoutManager. Other
     * sub-categories scroll smoothly to item 0.
     */
    public void setScrollViewTop() {
        if(mRecycleView != null) {
            if (mCurrChildCateBean != null && mCurrChildCateBean.isRecommendCates()) {    //滑动到顶部时偏移搜索框的高度让其消失
                ((LinearLayoutManager) mRecycleView.getLayoutManager()).scrollToPositionWithOffset(0, -(mNewsHeadItem.mSearchView.getHeight() + ScreenUtils.dp2px(getContext(), 20)));
            } else {
                mRecycleView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * The anonymous loader turns its two paging callbacks into NewsController requests for the
     * current sub-category's id, using the cursor and page size the loader supplies. Its last
     * constructor argument is 5 on Wi-Fi and 2 otherwise.
     */
    private void initDataLoader(){
        mNewsListDataLoader = new PageDataLoader<NewsCateNewsBean>(mRecycleView,false,mPageSize,NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<NewsCateNewsBean> listener, boolean refresh, long nextPageNo, int nextPageNum, int pageSize) {
                // Passes the loader's refresh flag and !isNeedUpdate(). The second flag is true
                // only when no forced refresh is pending and this sub-category last loaded within
                // thirty minutes.
                cancelController(mGetNewsListController);
                mGetNewsListController = NewsController.getInstance().getNewsCateNews(getLoginAccount(),refresh,!isNeedUpdate(),mCurrChildCateBean.categoryId,nextPageNo,pageSize,listener);
                registController(mGetNewsListController);
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsCateNewsBean> listener, long nextPageNo, int nextPageNum, int pageSize) {
                // Next pages always pass false for both flags. Each one records a statistics event
                // and replaces the tracked controller.
                UmengStatistics.addStatisticEvent(38000);
                cancelController(mGetNewsListController);
                mGetNewsListController = NewsController.getInstance().getNewsCateNews(getLoginAccount(),false,false,mCurrChildCateBean.categoryId,nextPageNo,pageSize,listener);
                registController(mGetNewsListController);
            }
        };
    }

    /**
     * recommendListSize holds how many recommended items lead mNewsList, so the completeness check
     * in onNext can add them to the server's count. Every first-page or cached result resets it.
     */
    private Listener<NewsCateNewsBean> mGetNewsListListener = new Listener<NewsCateNewsBean>() {
        int recommendListSize = 0;
        @Override
        public void onCacheComplete(Controller controller, NewsCateNewsBean data) {
            // Every callback returns early once the fragment is detached, so views and resources
            // are not touched without an activity.
            if(getActivity() == null){
                return;
            }

            if (data != null) {
                if (data.banners != null && !data.banners.isEmpty()) {
                    mBannerBeans.clear();
                    mBannerBeans.addAll(data.banners);

                }
                // Adopts sub-category tags only once, and only while viewing the column itself.
                // After the user picks a child tag, the child's response cannot overwrite the tag
                // row.
                if(mChildCateList.isEmpty() && data.subCategory != null && !data.subCategory.isEmpty()  && mNewsCatesBean.categoryId == mCurrChildCateBean.categoryId){
                    mChildCateList.addAll(data.subCategory);
                }
                if(!mBannerBeans.isEmpty() || !mChildCateList.isEmpty()) {
                    mNewsHeadItem.onUpdateViews();
                }
                // A cached result replaces the list with recommended items first, then regular
                // news. Unlike onNext, it changes neither the load-more state nor the update
                // timestamp.
                mNewsList.clear();
                if(data.recommendList != null && !data.recommendList.isEmpty()){
                    recommendListSize = data.recommendList.size();
                    mNewsList.addAll(data.recommendList);
                }else {
                    recommendListSize = 0;
                }
                if(data.newsList != null && !data.newsList.isEmpty()){
                    mNewsList.addAll(data.newsList);
                }
                mNewsListAdapter.setData(mNewsList);
            }
        }

        @Override
        public void onNext(Controller controller, NewsCateNewsBean data) {
            if(getActivity() == null){
                return;
            }
            if (data != null) {
                isForceUpdate = false;
                // A first page rebuilds banners, tags and the whole list the same way the cache
                // path does. A later page only appends regular news; recommended items are never
                // appended again.
                if (mNewsListDataLoader.isLoadFirstData()) {//第一次加载
                    if (data.banners != null && !data.banners.isEmpty()) {
                        mBannerBeans.clear();
                        mBannerBeans.addAll(data.banners);
                        mNewsHeadItem.onUpdateViews();
                    }
                    if(mChildCateList.isEmpty() && data.subCategory != null && !data.subCategory.isEmpty()  && mNewsCatesBean.categoryId == mCurrChildCateBean.categoryId){
                        mChildCateList.clear();
                        mChildCateList.addAll(data.subCategory);
                        mNewsHeadItem.onUpdateViews();
                    }
                    mNewsList.clear();
                    if(data.recommendList != null && !data.recommendList.isEmpty()){
                        recommendListSize = data.recommendList.size();
                        mNewsList.addAll(data.recommendList);
                    }else {
                        recommendListSize = 0;
                    }
                    if(data.newsList != null && !data.newsList.isEmpty()){
                        mNewsList.addAll(data.newsList);
                    }
                    mNewsListAdapter.setData(mNewsList);
                } else {//加载更多
                    if (data.newsList != null && !data.newsList.isEmpty()) {
                        mNewsList.addAll(data.newsList);
                        mNewsListAdapter.addDatas(data.newsList);
                    }
                }

                // Load more stays on while the last page had items and the list is still short of
                // count plus the recommended items. For example, with count 50, 3 recommended
                // items and 20 loaded, 23 < 53 keeps the footer. Once 53 items are loaded, or a
                // page comes back empty, the footer is turned off. The adapter redraws only when
                // the enabled state actually changes.
                if (data.newsList != null && !data.newsList.isEmpty() && mNewsList.size() < data.count + recommendListSize) {//数据不为空且未全部加载完成
                    if (!mNewsListDataLoader.isLoadMoreEnabled()) {//FooterView 激活状态是否改变
                        mNewsListDataLoader.setLoadMoreEnabled(true);
                        mNewsListAdapter.updateHeaderAndFooter();
                    }

                    // If a first page leaves the adapter with fewer items than one page size, for
                    // example 8 items against 20, the next page is requested right away so the
                    // screen fills.
                    if(mNewsListDataLoader.isLoadFirstData() && mNewsListAdapter.getDataCount() < mNewsListDataLoader.getPageSize()){
                        mNewsListDataLoader.loadNextPageData();
                    }

                } else {//数据为空或者全部加载完成
                    if (mNewsListDataLoader.isLoadMoreEnabled()) {//FooterView 激活状态是否改变
                        mNewsListDataLoader.setLoadMoreEnabled(false);
                        mNewsListAdapter.updateHeaderAndFooter();
                    }
                }
                // Stamps the current sub-category with the current time after any non-null
                // response. isNeedUpdate compares against this stamp.
                saveLastNewsUpdateTime(mCurrChildCateBean.categoryId+"",Calendar.getInstance().getTimeInMillis());
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Clears the force flag even when the fragment is detached. When the list is still
            // empty after loading, the loader shows its no-data view.
            isForceUpdate = false;
            if(getActivity() == null){
                return;
            }
            if(mNewsList.isEmpty()){
                mNewsListDataLoader.setUINoDataVisible(getString(R.string.loading_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            if(getActivity() == null){
                return;
            }
            // With nothing to show, the failure replaces the list view. When items are already
            // shown, they stay and the error appears as a toast.
            if(mNewsList.isEmpty()){
                mNewsListDataLoader.setUILoadFail(error.getDetail());
            }else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    @Override
    protected void onSafeCheckData() {
        // Skips the load when one is already running, so repeated checks do not restart it.
        super.onSafeCheckData();
        // 首次进来的时候,如果这个列表adapter里面的数据是空的,就去自动去加载数据
        if (mNewsListAdapter.isDataEmpty() && !mNewsListDataLoader.isLoadingData()) {
            refreshData(true);
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released when the fragment is destroyed. The request, loader and share
        // panel are released separately in onSafeRelease.
        releaseCommonAdapter(mNewsListAdapter);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the tracked request before releasing the loader. Both the loader and the share
        // panel may still be null if their setup never ran.
        cancelController(mGetNewsListController);
        if(mNewsListDataLoader != null) {
            mNewsListDataLoader.release();
        }
        if(mThirdSharePannel != null){
            mThirdSharePannel.release();
        }

    }

    /**
     * Header row inflated from adview_news_item. Binding it also assigns the fragment's mAdsView
     * and mNewsTagLableView, so both stay null until the header binds; the visibility, resume and
     * pause handlers check mAdsView for that reason. Its content is driven by the three shared
     * lists through onUpdateViews.
     */
    private class NewsHeadItem extends WithLoadingViewHeadItem {
        public View mSearchView;
        private RelativeLayout mNewsMagazineFlag;

        public NewsHeadItem(Activity activity, RecyclerView recyclerView) {
            super(activity, recyclerView);
        }

        @Override
        public int getContentLayoutResId() {
            return R.layout.adview_news_item;
        }

        @Override
        public void onBindViews(View root) {
            super.onBindViews(root);
            mSearchView = root.findViewById(R.id.search_view);
            mAdsView = (AdsViewNews) root.findViewById(R.id.ad_view);
            mNewsTagLableView = (NewsHorizonTagLableView) root.findViewById(R.id.news_tag_lable_view);
            mNewsMagazineFlag = (RelativeLayout) root.findViewById(R.id.news_magazine_flag);
        }

        @Override
        public void onSetViews() {
            super.onSetViews();
            mNewsTagLableView.setOnClickTagListener(new NewsHorizonTagLableView.OnClickTagListener() {
                @Override
                public void onClickItem(int tagIndex,NewsCatesBean cateBean) {
                    if (cateBean != null){
                        mCurrChildCateBean = cateBean;
                        clearData();
                        isForceUpdate = true;
                        refreshData(true);
                    }
                }
            });
            mSearchView.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    UmengStatistics.addStatisticEvent(34004002);
                    // Returns early when the interception check reports a visitor, so the search
                    // screen opens only otherwise.
                    if(InterceptUtils.interceptVistor()){
                        return;
                    }
                    NewsSearchActivity.launch(NewsListFragment.this.getActivity());
                }
            });

            NewsListFragment.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCurrChildCateBean != null && mCurrChildCateBean.isRecommendCates()){    //在创建完view之后需要隐藏search_view
                        // hideSearchView(0) scrolls by the full box height plus 20 dp. The 500 ms
                        // delay lets the header lay out first, so the search view has a measured
                        // height.
                        hideSearchView(0);
                    }
                }
            },500l);

        }

        @Override
        public void onClickLoadFailView() {
            refreshData(true);
        }

        @Override
        public int getLoadingViewHeight() {
            // Converts the list's measured height from pixels to dp for the loading view.
            return ScreenUtils.px2dp(NewsListFragment.this.getContext(), mRecycleView.getMeasuredHeight());

        }

        /**
         * Shows each header part only when it has data. Banners need a non-empty list. Tags need
         * both a non-empty list and a current sub-category. The search box appears for recommend
         * sub-categories only, and the magazine flag for column 45 only.
         */
        @Override
        public void onUpdateViews() {
            super.onUpdateViews();
            if (mBannerBeans != null && !mBannerBeans.isEmpty()) {
                mAdsView.setVisibility(View.VISIBLE);
                mAdsView.bindData(mBannerBeans, NewsListFragment.this.getActivity());
            } else {
                mAdsView.setVisibility(View.GONE);
            }
            if (mChildCateList != null && !mChildCateList.isEmpty() && mCurrChildCateBean != null){
                mNewsTagLableView.setVisibility(View.VISIBLE);
                mNewsTagLableView.updateData(mChildCateList,mCurrChildCateBean.categoryId);
            }else {
                mNewsTagLableView.setVisibility(View.GONE);
            }
            if(mCurrChildCateBean != null && mCurrChildCateBean.isRecommendCates()){
                mSearchView.setVisibility(View.VISIBLE);
            }else {
                mSearchView.setVisibility(View.GONE);
            }
            if(mNewsCatesBean != null && mNewsCatesBean.categoryId == 45){
                //杂志页面才显示
                mNewsMagazineFlag.setVisibility(View.VISIBLE);
            }else {
                mNewsMagazineFlag.setVisibility(View.GONE);
            }

        }

        /**
         * Empties both the adapter and mNewsList. It then asks the fragment tagged "news" to stop
         * its video; that fragment is cast to NewsMainFragment, so the tag must map to that type.
         */
        private void clearData(){
            mNewsListAdapter.clearDatas();
            mNewsList.clear();
            Fragment fragment = NewsListFragment.this.getActivity().getSupportFragmentManager().findFragmentByTag("news");
            if(fragment != null){
                ((NewsMainFragment)fragment).stopPlayVideo();
            }
        }

    }

    /**
     * Renders news under the always-present NewsHeadItem. getItemType routes each NewsBean by
     * getNewsType to the matching row type built in onCreateItem.
     */
    public class NewsListAdapter extends CommonRcvAdapter<NewsBean> {

        protected NewsListAdapter(List<NewsBean> data) {
            super(data);
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mNewsHeadItem;
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public boolean hasFootView() {
            // Shows the footer only while a load is running, load more is enabled and at least one
            // item is present.
            return (mNewsListDataLoader != null && mNewsListDataLoader.isLoadingData())
                    && mNewsListDataLoader != null && mNewsListDataLoader.isLoadMoreEnabled()
                    && getDataCount() > 0;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecycleView);
        }

        @Override
        public int getItemType(int position, NewsBean data) {
            // Null entries fall back to the base adapter's type, and everything else uses the
            // bean's own news type.
            if (data == null) {
                return super.getItemType(position, data);
            }else {
                return data.getNewsType();
            }
        }

        /**
         * Ignores positions beyond the adapter's data. An in-range position updates the bean's
         * flag and redraws that row.
         */
        public void updateReadStatus(int position, boolean isRead) {
            List<NewsBean> data = getData();
            if (data.size() > position) {
                data.get(position).isRead = isRead;
                updateItem(position);
            }
        }

        /**
         * Types 1, 2, 4 and 222 record a statistics event, open a detail screen for newsId and
         * mark the item read. Types 5 and 6 open redirectUrl full screen, and type 7 opens it in a
         * titled web view. Any other type returns null.
         */
        @Override
        public AdapterItem<NewsBean> onCreateItem(int viewType) {
            if(viewType == 1){
                return new NewsImageTextItem() {
                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        UmengStatistics.addStatisticEvent(39000);
                        NewsDetailActivity.launch(NewsListFragment.this.getActivity(), model.newsId, false);
                        if (!model.isRead) {
                            //设置阅读
                            updateReadStateUi(model.newsId,position);
                        }
                    }
                };
            }else if(viewType == 2){
                return new NewsGalleryItem() {
                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        UmengStatistics.addStatisticEvent(39000);
                        NewsImageTextActivity.launch(NewsListFragment.this.getActivity(), model.newsId, false);
                        if (!model.isRead) {
                            //设置阅读
                            updateReadStateUi(model.newsId, position);
                        }
                    }
                };
            }else if(viewType == 4){
                return new NewsVideoTextItem() {
                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        UmengStatistics.addStatisticEvent(39000);
                        NewsVideoDetailActivity.launch(NewsListFragment.this.getActivity(), model.newsId,false);
                        if (!model.isRead) {
                            //设置阅读
                            updateReadStateUi(model.newsId, position);
                        }
                    }
                };
            }else if(viewType == 3){

                // Type 3 builds the full-screen auto-play variant with sharing in column 7, and
                // the plain big auto-play variant elsewhere.
                if(mNewsCatesBean != null && mNewsCatesBean.categoryId == 7){

                    return new NewsVideoBigFullScreenItemAutoPlay() {
                        @Override
                        public void onClickItem(NewsBean model, int position) {
                            NewsVideoDetailActivity.launch(getActivity(), model.newsId,false);
                            // Records the read state with the controller only. This variant does
                            // not set the bean's flag or redraw the row.
                            if (!model.isRead) {
                                //设置阅读
                                NewsController.addReadNewsNoCheck(model.newsId);
                            }
                        }

                        @Override
                        public void onClickShare(NewsBean model, int position) {
                            if(model != null){
                                share(model);
                            }
                        }

                        @Override
                        public Activity getActivity() {
                            return NewsListFragment.this.getActivity();
                        }

                        @Override
                        public boolean isActive() {
                            return playerView.isPlaying();
                        }

                        @Override
                        public void deactivate() {
                            // Stops only a playing player. The non-full-screen variant below calls
                            // stopPlay unconditionally.
                            if (!isActive()) return;
                            playerView.stopPlay();
                        }

                        @Override
                        public void setActive() {
                        }

                        @Override
                        public void startPlay(IYCPlayer playerView) {
                            // Keeps at most one started player. Starting another stops and
                            // releases the previous one, and mLastYCPlayer then points at the new
                            // one.
                            if (mLastYCPlayer != null) {
                                mLastYCPlayer.stopAndRelease();
                            }
                            mLastYCPlayer = playerView;
                        }

                        @Override
                        public int getVisibilityPercents() {
                            // Reports 0 visibility percent in both video variants.
                            return 0;
                        }
                    };

                }else {
                    return new NewsVideoBigItemAutoPlay() {
                        @Override
                        public void onClickItem(NewsBean model, int position) {
                            NewsVideoDetailActivity.launch(getActivity(), model.newsId,false);
                            if (!model.isRead) {
                                //设置阅读
                                updateReadStateUi(model.newsId, position);
                            }
                        }

                        @Override
                        public Activity getActivity() {
                            return NewsListFragment.this.getActivity();
                        }

                        @Override
                        public boolean isActive() {
                            return playerView.isPlaying();
                        }

                        @Override
                        public void deactivate() {
                            playerView.stopPlay();
                        }

                        @Override
                        public void setActive() {
                        }

                        @Override
                        public void startPlay(IYCPlayer playerView) {
                            if (mLastYCPlayer != null) {
                                mLastYCPlayer.stopAndRelease();
                            }
                            mLastYCPlayer = playerView;
                        }

                        @Override
                        public int getVisibilityPercents() {
                            return 0;
                        }
                    };
                }
            }
            else if(viewType == 222){
                return new NewsBigImgItem() {
                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        UmengStatistics.addStatisticEvent(39000);
                        NewsImageTextActivity.launch(NewsListFragment.this.getActivity(), model.newsId, false);
                        if (!model.isRead) {
                            //设置阅读
                            updateReadStateUi(model.newsId, position);
                        }
                    }
                };
            }
            //杂志封面
            else if(viewType == 5){
                return new NewsMagazineItem() {
                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        // Registers a getStudySchoolInfo request with type 5, newsId and a null
                        // listener before opening redirectUrl full screen. Magazine articles below
                        // do the same with type 6.
                        registController(NewsController.getInstance().getStudySchoolInfo(getLoginAccount(),true,model.newsId, 5,null));
                        PublicWebViewFullScreenActivity.launch(NewsListFragment.this.getActivity(),model.redirectUrl,"");
                        if (!model.isRead) {
                            //设置阅读
                            updateReadStateUi(model.newsId, position);
                        }
                    }
                };
            }
            //杂志文章
            else if(viewType == 6){
                return new NewsMagazineArticleItem() {
                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        registController(NewsController.getInstance().getStudySchoolInfo(getLoginAccount(),true,model.newsId, 6,null));
                        PublicWebViewFullScreenActivity.launch(NewsListFragment.this.getActivity(),model.redirectUrl,"");
                        if (!model.isRead) {
                            //设置阅读
                            updateReadStateUi(model.newsId, position);
                        }
                    }
                };
            }
            //新闻广告
            else if(viewType == 7){
                // Opens redirectUrl in the regular web view, using the item's title as the screen
                // title.
                return new NewsADItem() {
                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        PublicWebViewActivity.launch(NewsListFragment.this.getActivity(),model.redirectUrl,model.title);
                        if (!model.isRead) {
                            //设置阅读
                            updateReadStateUi(model.newsId, position);
                        }
                    }
                };
            }
            return null;
        }
    }

    @Override
    protected void onSafeVisibilityChanged(boolean isVisibleToUserBefore, boolean isVisibleToUser) {
        super.onSafeVisibilityChanged(isVisibleToUserBefore, isVisibleToUser);
        if(mNewsCatesBean != null) {
            if (isVisibleToUser) {
                if (mNewsList.isEmpty()) {
                    if (!mNewsListDataLoader.isLoadingData()) {
                        refreshData(true);
                        LogUtils.e("setUserVisibleHint  refresh data " + mNewsCatesBean.categoryName);
                    }
                } else {
                    if (isNeedUpdate()) {
                        if (!mNewsListDataLoader.isLoadingData()) {
                            mPullRefreshView.setRefreshing();
                            LogUtils.e("setUserVisibleHint  auto refreshing " + mNewsCatesBean.categoryName);
                        }
                    }
                }

            }
        }
        if(mAdsView != null && !mBannerBeans.isEmpty()){
            if(isVisibleToUserBefore == false){
                mAdsView.stopViewpagerScroll();
            }else {
                mAdsView.startViewpagerScroll();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        NewsCateNewsBean newsBean = new NewsCateNewsBean();
        newsBean.newsList = new ArrayList<>();
        newsBean.banners = new ArrayList<>();
        newsBean.subCategory = new ArrayList<>();
        if(mNewsListAdapter  != null && !mNewsListAdapter.isDataEmpty()){
            newsBean.newsList.addAll(mNewsListAdapter .getData());
        }
        if(!mBannerBeans.isEmpty()){
            newsBean.banners.addAll(mBannerBeans);
        }
        if(!mChildCateList.isEmpty()){
            newsBean.subCategory.addAll(mChildCateList);
        }
        newsBean.time = mNewsListDataLoader.getPageNextNo();

        outState.putSerializable(KEY_NEWS+mNewsCatesBean.categoryId, newsBean);
        outState.putInt(KEY_NEWS+mNewsCatesBean.categoryId + PAGE_NUM,mNewsListDataLoader.getPageNextNum());
        if(mCurrChildCateBean != null){
            outState.putSerializable(KEY_NEWS+mNewsCatesBean.categoryId + TAG_LABEL, mCurrChildCateBean);
            LogUtils.e("onSaveInstanceState  tagLabel :  "+mCurrChildCateBean.categoryName +" id : "+mCurrChildCateBean.categoryId);

        }

    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // The banner carousel auto-scrolls only with more than one banner.
        if(mAdsView != null && mBannerBeans.size() > 1){
            mAdsView.startViewpagerScroll();
        }
    }

    @Override
    public void onSafePause() {
        // Pausing stops the banner carousel and every active video row.
        super.onSafePause();
        if(mAdsView != null){
            mAdsView.stopViewpagerScroll();
        }
        stopPlayVideo();
    }

    /**
     * Walks only the rows currently attached to the RecyclerView. It deactivates those whose item
     * is an active AutoPlayListItem, so recycled rows are not visited.
     */
    public void stopPlayVideo(){
        if(mRecycleView == null){
            return;
        }
        for (int i = 0;i < mRecycleView.getChildCount();i ++) {
            RecyclerView.ViewHolder chlidViewHolder = mRecycleView.getChildViewHolder(mRecycleView.getChildAt(i));
            if(chlidViewHolder != null && chlidViewHolder instanceof CommonRcvAdapter.RcvAdapterItem){
                AdapterItem adapterItem = ((CommonRcvAdapter.RcvAdapterItem) chlidViewHolder).getItem();
                if(adapterItem != null && adapterItem instanceof AutoPlayListItem){
                    AutoPlayListItem autoPlayListItem  = (AutoPlayListItem)((CommonRcvAdapter.RcvAdapterItem) chlidViewHolder).getItem();
                    if(autoPlayListItem.isActive()){
                        autoPlayListItem.deactivate();
                    }
                }
            }
        }

    }

    private void refreshData(boolean showLoadingView){
        mNewsListDataLoader.loadFirstPageData(showLoadingView);
    }

    /**
     * A forced refresh always counts as stale. Otherwise the data is stale when more than thirty
     * minutes separate now from the stored stamp. A missing stamp reads as 0, so it is always
     * stale. A load 10 minutes ago gives 600,000 ms ≤ 1,800,000 ms and counts as fresh.
     */
    private boolean  isNeedUpdate() {
        if(isForceUpdate){//主动刷新
            return true;
        }else {
            if (Math.abs(Calendar.getInstance().getTimeInMillis() - getLastNewsUpdateTime(mCurrChildCateBean.categoryId + "")) <= NEWS_UPDATE_TIME_INTERVAL) {
                return false;
            } else {
                return true;
            }
        }
    }

    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;
    /**
     * 分享
     */
    private void share(final NewsBean newsBean) {
        // The title falls back to a single space, not an empty string.
        String shareTitle = " ";
        if (!TextUtils.isEmpty(newsBean.title)) {
            shareTitle = newsBean.title;
        }
        String content = !TextUtils.isEmpty(newsBean.title) ? newsBean.title : PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        String description = StringUtils.isEmpty(newsBean.summary) ? PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community) : newsBean.summary;
        String image = "";

        if (newsBean.images != null && !newsBean.images.isEmpty()) {
            image = newsBean.images.get(0);
        }

        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }

        mThirdShareBuilder.setWeiboParams(content, WebUrlConfig.getNewsWebUrl(newsBean.htmlUrl, WebUrlConfig.SHARE_FROM_WEIBO), image);
        mThirdShareBuilder.setQQParams(shareTitle, description, image, WebUrlConfig.getNewsWebUrl(newsBean.htmlUrl, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", content, image, WebUrlConfig.getNewsWebUrl(newsBean.htmlUrl, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(shareTitle, description, image, WebUrlConfig.getNewsWebUrl(newsBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(content, " ", image, WebUrlConfig.getNewsWebUrl(newsBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(content, WebUrlConfig.getNewsWebUrl(newsBean.htmlUrl, WebUrlConfig.SHARE_FROM_FACEBOOK), image);
        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(newsBean.newsId);
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
            @Override
            public void onShareComplete(int shareType) {
                addShareStatisticsEvent(newsBean, shareType);
            }

            @Override
            public void onShareError(int shareType) {
                addShareStatisticsEvent(newsBean, shareType);
            }
        });

        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();

    }

    /**
     * Maps the panel's share type 1 to 3, 2 to 1, 3 to 2, and keeps 4 and 5 unchanged. Any other
     * type maps to 0 and records nothing. The event id is then chosen by showType 1, 2, or 3 and 4
     * together; other show types record nothing.
     */
    private void addShareStatisticsEvent(NewsBean bean, int shareType) {
        int type = 0;
        switch (shareType) {
            case 1:
                type = 3;
                break;
            case 2:
                type = 1;
                break;
            case 3:
                type = 2;
                break;
            case 4:
                type = 4;
                break;
            case 5:
                type = 5;
                break;
        }
        if (type > 0) {
            Map<String, Object> map = new ArrayMap<>();
            map.put("type", type);
            if (bean.showType == 1) {
                UmengStatistics.addStatisticEvent(10062, type);
            } else if (bean.showType == 2) {
                UmengStatistics.addStatisticEvent(10059, type);
            } else if (bean.showType == 4 || bean.showType == 3) {
                UmengStatistics.addStatisticEvent(10063, type);
            }

        }
    }

    /**
     * Records the read state with the controller, flags the bean at index in mNewsList and asks
     * the adapter to redraw that row. index is the position the clicked row reported.
     */
    private void updateReadStateUi(long newsId,int index){
        NewsController.addReadNewsNoCheck(newsId);
        mNewsList.get(index).isRead = true;
        mNewsListAdapter.updateReadStatus(index,true);
    }

    /**
     * 保存最后刷新时间
     */
    public void saveLastNewsUpdateTime(String key,long time) {
        NewsListFragment.LAST_UPDATE_NEWS_TIME_MAP.put(key+getLoginAccount().getUuid(), time);
    }
    /**
     * 获取最后刷新时间
     */
    public long getLastNewsUpdateTime(String key) {
        if (NewsListFragment.LAST_UPDATE_NEWS_TIME_MAP.containsKey(key+getLoginAccount().getUuid())) {
            return NewsListFragment.LAST_UPDATE_NEWS_TIME_MAP.get(key+getLoginAccount().getUuid());
        } else {
            return 0;
        }
    }

    /**
     * The most recently started player from either big-video row type. A later start releases it,
     * and the back key clears it.
     */
    private IYCPlayer mLastYCPlayer;

    /**
     * Returns true when back is consumed. An open share panel is dismissed first. Otherwise, if a
     * player was started since the last back press, back is consumed once whether or not it is
     * playing.
     */
    public boolean onBackKeyDown(){
        if(mThirdSharePannel != null && mThirdSharePannel.getActionShareView() != null && mThirdSharePannel.getActionShareView().isShowing()){
            mThirdSharePannel.getActionShareView().dismiss();
            return true;
        }else if(mLastYCPlayer != null) {
            if (mLastYCPlayer.isPlaying()) {
                mLastYCPlayer.stopAndRelease();
            }
            mLastYCPlayer.clearYCPlayCallback();
            mLastYCPlayer = null;
            return true;
        }else {
            return false;
        }
    }

}

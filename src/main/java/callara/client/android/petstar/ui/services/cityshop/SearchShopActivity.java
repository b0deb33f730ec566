/*
 * Searches shops near a given location by keyword, pages the results into a list, and keeps a
 * keyword history shown as tappable tags. launch passes latitude and longitude as long extras;
 * onSafeCreate reads them and builds the views, and onSafePostCreate loads the stored keywords. A
 * search from the edit view goes through search, which updates and saves the history, stores the
 * keyword and asks the page loader for page one. The loader's callbacks send searchBusiness with
 * the current keyword and coordinates, and mListener fills MyAdapter and switches load-more on or
 * off. Each load cancels the request held in mSearchController before registering the new one.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.BusinessListBean;
import callara.client.android.library.bean.KeywordsBean;
import callara.client.android.library.controller.CityServiceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.services.cityshop.adapteritem.CityShopItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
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

public class SearchShopActivity extends PetstarActivity {
    private static final String LOCATION_LATITUDE = "latitude";
    private static final String LOCATION_LONGITUDE = "longitude";

    private SearchEditView mSearchEditView;
    private View mRecordsLayout;
    private View mClearHistoryView;
    private FlowLayout mHistoryFlowLayout;
    private RecyclerView mRecyclerView;
    private PageDataLoader<BusinessListBean> mShopsPageDataLoader;
    private MyAdapter mSearchShopAdapter;

    private KeywordsBean mKeywordsBean;

    /**
     * Coordinates are kept as long values as passed to launch; both are 0 when the extra is
     * missing.
     */
    private long mLatitude;
    private long mLongitude;
    /**
     * Read by both loader callbacks when each request is built, so it must be set before a
     * first-page load starts; search sets it just before calling loadFirstPageData.
     */
    private String mKeyWord = "";
    /**
     * Pixel size of one dp, used to scale history tag padding; it is set in onSafeCreate, before
     * the keyword history can render in onSafePostCreate.
     */
    private int m1dp;

    /**
     * Holds the latest search request so that the next page load or a cleared search can cancel
     * it.
     */
    private Controller mSearchController;

    public static void launch(Activity activity, long latitude, long longitude) {
        Intent intent = new Intent(activity, SearchShopActivity.class);
        intent.putExtra(LOCATION_LATITUDE, latitude);
        intent.putExtra(LOCATION_LONGITUDE, longitude);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mLatitude = getIntent().getLongExtra(LOCATION_LATITUDE, 0);
        mLongitude = getIntent().getLongExtra(LOCATION_LONGITUDE, 0);

        setContentView(R.layout.activity_shop_search);
        initTitleBar();
        initView();
        setListener();

        m1dp = ScreenUtils.dp2px(getContext(), 1);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_818));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mSearchEditView = (SearchEditView) findViewById(R.id.search_layout);
        mRecordsLayout = findViewById(R.id.records_layout);
        mClearHistoryView = findViewById(R.id.clear_history);
        mHistoryFlowLayout = (FlowLayout) findViewById(R.id.history_flowlayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.search_result_listview);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(null);

        // The scroll listener hides the keyboard as soon as the list leaves the idle state, either
        // dragging or settling. The loader is built with 20 as its page size, which getPageSize
        // returns in mListener; its last argument is 5 on Wi-Fi and 2 otherwise.
        mShopsPageDataLoader = new PageDataLoader<BusinessListBean>(mRecyclerView, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!(newState == RecyclerView.SCROLL_STATE_IDLE)) {
                    KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
                }
            }
        }, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<BusinessListBean> listener, boolean useCache, long lastId, int pageIndex, int pageSize) {
                // Both load callbacks cancel the previous request first, so only the newest one is
                // registered and kept in mSearchController.
                cancelController(mSearchController);
                // The loader supplies pageIndex and pageSize; lastId is not used, and the flag and
                // 0 passed before the coordinates are fixed for every page.
                registController(mSearchController = CityServiceController.getInstance().searchBusiness(getLoginAccount(),
                        false, 0, mLatitude, mLongitude, pageIndex, pageSize, mKeyWord, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<BusinessListBean> listener, long lastId, int pageIndex, int pageSize) {
                cancelController(mSearchController);
                registController(mSearchController = CityServiceController.getInstance().searchBusiness(getLoginAccount(),
                        false, 0, mLatitude, mLongitude, pageIndex, pageSize, mKeyWord, listener));
            }
        };
        mShopsPageDataLoader.setDepositLoadingView(loadingView);
        // mListener is a field initializer, so it is already non-null when initView runs from
        // onSafeCreate.
        mShopsPageDataLoader.setDelegateLoadListener(mListener);
        // The adapter starts with no data; rows arrive only through mListener.
        mSearchShopAdapter = new MyAdapter(null);
        mRecyclerView.setAdapter(mSearchShopAdapter);
    }

    private void setListener() {
        mSearchEditView.setSearchEditListener(new SearchEditView.SearchEditListener() {
            @Override
            public void onAfterTextChanged(String keyword) {

            }

            @Override
            public void onSearch(String keyword) {
                search(keyword);
            }

            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public void onClearDatas() {
                // Clearing the search stops the loading state, cancels any running request,
                // empties the results and shows the history again.
                mShopsPageDataLoader.setUILoading(false);
                cancelController(mSearchController);
                mSearchShopAdapter.clearDatas();
                mRecordsLayout.setVisibility(View.VISIBLE);
            }
        });

        mClearHistoryView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                new DraviDorDialogBuilder(getActivity())
                        .title(PetStringUtil.getString(R.string.pet_text_928))
                        .positiveText(PetStringUtil.getString(R.string.pet_text_149))
                        .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // The stored cache is cleared first, then the in-memory list, and
                                // the tags are rebuilt from the now empty list.
                                getLoginAccount().getHttpCacheStoreManager().clearCache(KeywordsBean.class, "ExpertHelpSearchKeywords");
                                mKeywordsBean.keywords.clear();
                                setHistoryFlowLayout(mKeywordsBean.keywords);
                            }
                        }).show();
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initData();
    }

    private void initData() {
        // A cached result builds the history from the bean; a cache failure or an error builds it
        // from null, which gives an empty history.
        CityServiceController.getInstance().getShopKeywords(getLoginAccount(),
                new Listener<KeywordsBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, KeywordsBean bean) {
                        initSearchHistoryView(bean);
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        initSearchHistoryView(null);
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        initSearchHistoryView(null);
                    }
                }
        );
    }

    private void initSearchHistoryView(KeywordsBean bean) {
        // A null bean is replaced by an empty history without touching the tag layout; otherwise
        // the stored keywords are drawn as tags.
        mKeywordsBean = bean;
        if (mKeywordsBean == null) {
            mKeywordsBean = new KeywordsBean();
            mKeywordsBean.keywords = new ArrayList<>();
        } else {
            setHistoryFlowLayout(mKeywordsBean.keywords);
        }
    }

    private void setHistoryFlowLayout(List<String> historyKeywords) {
        // All tags are rebuilt from scratch each time, in list order, so the newest keyword
        // appears first. Padding is 12 dp across and 6 dp down; with m1dp of 3 that is 36 and 18
        // pixels.
        mHistoryFlowLayout.removeAllViews();
        for (final String keyword : historyKeywords) {
            CornersTextView tv = new CornersTextView(getContext());
            tv.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666));
            tv.setPadding(12 * m1dp, 6 * m1dp, 12 * m1dp, 6 * m1dp);
            tv.setText(keyword, R.color.c666666,R.drawable.corners_stroke_gray_transparent_bg_small);
            mHistoryFlowLayout.addView(tv);
            tv.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // A tapped tag hands its keyword to the edit view's search method rather than
                    // calling search here directly.
                    mSearchEditView.search(keyword);
                }
            });
        }
    }

    private void search(String keyword) {
        // An empty or null keyword changes nothing: no history update and no request.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Move the keyword to the front of the history without duplicates
        List<String> historyKeywords = mKeywordsBean.keywords;
        // Every equal entry is removed, and index is stepped back so that the element shifted into
        // its slot is not skipped. For ["a","b","a"] and keyword "a": index 0 is removed giving
        // ["b","a"], index 1 is removed giving ["b"], then the insert gives ["a","b"].
        for (int index = 0; index < historyKeywords.size(); index++) {
            if (historyKeywords.get(index).equals(keyword)) {
                historyKeywords.remove(index);
                index--;
            }
        }
        historyKeywords.add(0, keyword);
        mKeywordsBean.keywords = historyKeywords;
        // The updated history is saved before the tags are redrawn and the search starts.
        CityServiceController.getInstance().saveShopKeywords(getLoginAccount(), mKeywordsBean);
        mKeyWord = keyword;
        setHistoryFlowLayout(mKeywordsBean.keywords);
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        // mKeyWord is already updated, so the loader's first-page callback sends the new keyword.
        mShopsPageDataLoader.loadFirstPageData(false);
    }

    /**
     * Receives every page result delegated by the loader, first and later pages alike, and decides
     * what the list, footer and empty or error views show.
     */
    private Listener<BusinessListBean> mListener = new Listener<BusinessListBean>() {
        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            // The history is hidden once a request starts; the full loading view appears only when
            // no results are shown, so existing rows stay visible while a later page loads.
            mRecordsLayout.setVisibility(View.GONE);
            if (mSearchShopAdapter.isDataEmpty()) {
                mShopsPageDataLoader.setUILoading();
            }
        }

        @Override
        public void onNext(Controller controller, BusinessListBean bean) {
            if (bean != null) {
                if (bean.businessList != null && !bean.businessList.isEmpty()) {
                    // The first page replaces the list and later pages append. An empty or null
                    // first page clears it; such a later page leaves the displayed data as it is.
                    if (mShopsPageDataLoader.isLoadFirstData()) {
                        mSearchShopAdapter.setData(bean.businessList);
                    } else {
                        mSearchShopAdapter.addDatas(bean.businessList);
                    }
                } else if (mShopsPageDataLoader.isLoadFirstData()) {
                    mSearchShopAdapter.clearDatas();
                }

                // More pages are assumed only when this page had rows and fewer rows are shown
                // than bean.count. With count 45 and pages of 20: after 20 and after 40 load-more
                // is on, and after 45 it turns off.
                if (bean.businessList != null && !bean.businessList.isEmpty() && mSearchShopAdapter.getDataCount() < bean.count) {
                    if (!mShopsPageDataLoader.isLoadMoreEnabled()) {
                        mShopsPageDataLoader.setLoadMoreEnabled(true);
                        // The header and footer are refreshed only when the load-more state
                        // actually changes.
                        mSearchShopAdapter.updateHeaderAndFooter();
                    }
                    // If the first page fills less than a page but the total reports more, the
                    // next page is requested at once. For count 30 and a first page of 12: 12 < 20
                    // and 12 < 30, so loadNextPageData runs.
                    if (mShopsPageDataLoader.isLoadFirstData() && mSearchShopAdapter.getDataCount() < mShopsPageDataLoader.getPageSize()) {
                        mShopsPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mShopsPageDataLoader.isLoadMoreEnabled()) {
                        mShopsPageDataLoader.setLoadMoreEnabled(false);
                        mSearchShopAdapter.updateHeaderAndFooter();
                    }
                }
            }

        }

        @Override
        public void onComplete(Controller controller) {
            // No view is updated once the activity is gone.
            if (getActivity() == null) {
                return;
            }
            // A completed load that leaves the list empty shows the no-data text instead of a
            // blank list.
            if (mSearchShopAdapter.isDataEmpty()) {
                mShopsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_418));
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            // With nothing shown, the failure replaces the list with an error view; otherwise a
            // toast reports it and the loaded rows stay.
            if (mSearchShopAdapter.isDataEmpty()) {
                mShopsPageDataLoader.setUILoadFail(e.getDetail());
            } else {
                ToastUtils.show(getContext(),e.getDetail());
            }
        }
    };

    @Override
    protected void onSafeRelease() {
        // The keyboard is hidden and the loader released; the null check skips the release when
        // the loader was never created.
        super.onSafeRelease();
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        if (mShopsPageDataLoader != null) {
            mShopsPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter( mSearchShopAdapter);
    }

    /**
     * Each row is a CityShopItem whose click opens ShopDetailActivity with that shop's id.
     */
    private class MyAdapter extends CommonRcvAdapter<BusinessInfoBean> {

        private MyAdapter(List<BusinessInfoBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<BusinessInfoBean> onCreateItem(int type) {
            return new CityShopItem() {
                @Override
                public void onClickItem(BusinessInfoBean item, int position) {
                    ShopDetailActivity.launch(getActivity(), item.id);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is on, at least one row is listed and a load
            // is running, so an empty list never shows it.
            return mShopsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mShopsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }
}

/*
 * Lets the user enter a place keyword and page through point-of-interest search results, then
 * returns the chosen one to the caller. Submitting a keyword stores it in mSearchString and asks
 * the page loader for the first page. Both loader hooks cancel the running controller and start a
 * new searchPOI with that string. The delegate listener then merges each page into the adapter and
 * switches load-more on or off. Clicking a row puts its POIBean under the "data" extra, sets
 * RESULT_OK and finishes.
 */
package callara.client.android.petstar.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.POIBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPOIListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.location.adapteritem.SearchLocationItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.SearchEditView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class SearchLocationActivity extends PetstarActivity{
    private SearchEditView mSearchEditView;
    private PageDataLoader<GetPOIListBean> mLocationsPageDataLoader;
    private SearchResultAdapter mSearchResultAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Starts empty; search() skips empty keywords, so after the first submit this always holds the
     * last non-empty keyword, which both loader hooks and the row items read.
     */
    private String mSearchString = "";
    /**
     * Holds the one search request in flight; every page load cancels the previous controller
     * before replacing it, so first-page and next-page requests never run side by side.
     */
    private Controller mSearchController;

    /**
     * A null activity is ignored. The caller receives the picked POIBean as the "data" extra in
     * its activity result.
     */
    public static void launchForResult(Activity activity, int requestCode){
        if(activity == null){
            return;
        }
        activity.startActivityForResult(new Intent(activity,SearchLocationActivity.class),requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_location_search);
        initTitleBar();
        mSearchEditView = (SearchEditView) findViewById(R.id.search_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.search_result_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        mRecyclerView.setItemAnimator(null);
        LoadingView loadingView = (LoadingView)findViewById(R.id.loginLoadingView);
        setListener();
        // The last argument is chosen once, when the screen is created: 5 on Wi-Fi, otherwise 2.
        // It is not re-evaluated if the connection changes later.
        mLocationsPageDataLoader = new PageDataLoader<GetPOIListBean>(mRecyclerView, true, 20,
                NetworkUtils.isWifiConnected(getContext())?5:2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetPOIListBean> listener, boolean fromCache, long loadTimestampt,
                                               int pageIndex, int pageSize) {
                // Cancel first, then register the new controller so the activity tracks it; both
                // hooks share the same field.
                cancelController(mSearchController);
                registController(mSearchController = ChatController.getInstance()
                        .searchPOI(getLoginAccount(), mSearchString, pageIndex, pageSize,listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetPOIListBean> listener, long loadTimestampt, int pageIndex, int pageSize) {
                cancelController(mSearchController);
                registController(mSearchController = ChatController.getInstance()
                        .searchPOI(getLoginAccount(), mSearchString, pageIndex, pageSize,listener));
            }
        };
        mLocationsPageDataLoader.setDepositLoadingView(loadingView);
        // Results reach the adapter only through this delegate listener; the adapter is created
        // afterwards, which is fine because callbacks arrive only after a search starts.
        mLocationsPageDataLoader.setDelegateLoadListener(getSearchDataListener());
        mSearchResultAdapter = new SearchResultAdapter(null);
        mRecyclerView.setAdapter(mSearchResultAdapter);

    }

    /**
     * Turns loader callbacks into UI state: loading and no-data views for the first page, toasts
     * for later failures, and load-more control based on the server's total count.
     */
    private Listener<GetPOIListBean> getSearchDataListener(){
        return new Listener<GetPOIListBean>() {
            @Override
            public void onStart(Controller controller) {
                // Only a first-page load shows the full loading view; later pages rely on the
                // footer item instead (see hasFootView).
                if (mLocationsPageDataLoader.isLoadFirstData()) {
                    mLocationsPageDataLoader.setUILoading();
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Runs after each load, so an empty first page that cleared the adapter ends on
                // the no-data view.
                if(mSearchResultAdapter.isDataEmpty()){
                    mLocationsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_40));
                }
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                // If nothing is listed yet, the failure replaces the list with the fail view;
                // otherwise a toast keeps the rows already shown.
                if (mSearchResultAdapter.isDataEmpty()) {
                    mLocationsPageDataLoader.setUILoadFail(clientException.getDetail());
                } else {
                    ToastUtils.show(getContext(), clientException.getDetail());
                }
            }

            @Override
            public void onNext(Controller controller, GetPOIListBean getPOIListBean) {
                if(getPOIListBean != null){
                    // A null or empty first page clears the adapter. Such a later page leaves it
                    // unchanged.
                    if(getPOIListBean.placeList != null && !getPOIListBean.placeList.isEmpty()){
                        if(mLocationsPageDataLoader.isLoadFirstData()){
                            mSearchResultAdapter.setData(getPOIListBean.placeList);
                        }else{
                            mSearchResultAdapter.addDatas(getPOIListBean.placeList);
                        }
                    }else if(mLocationsPageDataLoader.isLoadFirstData()){
                        mSearchResultAdapter.clearDatas();
                    }
                    // Load-more stays on while pages are non-empty and fewer rows are held than
                    // the total count. Example: count 45 with pages of 20 gives 20 and then 40
                    // rows, so it stays enabled. At 45 rows it turns off.
                    if(getPOIListBean.placeList != null && !getPOIListBean.placeList.isEmpty()
                            && mSearchResultAdapter.getDataCount() < getPOIListBean.count){
                        if (!mLocationsPageDataLoader.isLoadMoreEnabled()) {
                            mLocationsPageDataLoader.setLoadMoreEnabled(true);
                            // Refreshes the footer only when the flag actually changes.
                            mSearchResultAdapter.updateHeaderAndFooter();
                        }
                        // If the first page came back shorter than the page size but the total
                        // says more exist, the next page is fetched at once. Example: page size
                        // 20, 12 rows and count 30 trigger an immediate second load.
                        if(mLocationsPageDataLoader.isLoadFirstData() && mSearchResultAdapter.getDataCount()<mLocationsPageDataLoader.getPageSize()){
                            mLocationsPageDataLoader.loadNextPageData();
                        }
                    }else {
                        if (mLocationsPageDataLoader.isLoadMoreEnabled()) {
                            mLocationsPageDataLoader.setLoadMoreEnabled(false);
                            mSearchResultAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }
        };
    }

    /**
     * Search happens only on an explicit submit, not while typing.
     */
    private void setListener() {
        mSearchEditView.setSearchEditListener(new SearchEditView.SearchEditListener() {
            @Override
            public void onAfterTextChanged(String str) {
                //不做实时查询
            }

            @Override
            public void onSearch(String key) {
                search(key);
            }

            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public void onClearDatas() {
                // Clearing the field cancels any running search and empties the list, but leaves
                // mSearchString unchanged.
                cancelController(mSearchController);
                mSearchResultAdapter.clearDatas();
            }
        });
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        // Hides the keyboard when the activity is released.
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        if(mLocationsPageDataLoader != null){
            mLocationsPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mSearchResultAdapter);
    }

    private void initTitleBar(){
        TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_818));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * An empty key is ignored. The new key is stored before loading so that the loader hooks and
     * the rows' keyword both see it.
     */
    private void search(String string) {
        if(TextUtils.isEmpty(string)){
            return;
        }
        mSearchString = string;
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        mLocationsPageDataLoader.loadFirstPageData(false);
    }

    /**
     * Rows are bound to POIBean items; the footer appears only while more pages are being fetched.
     */
    public class SearchResultAdapter extends CommonRcvAdapter<POIBean>{
        protected SearchResultAdapter(List<POIBean> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<POIBean> onCreateItem(int type) {
            // Each row reads the current keyword when asked, so after a new search existing rows
            // see the new keyword.
            return new SearchLocationItem(){
                @Override
                public String getKeyword() {
                    return mSearchString;
                }

                @Override
                public void onClickItem(POIBean data, int position) {
                    super.onClickItem(data, position);
                    // Hands the tapped POIBean back under "data" and closes the screen.
                    Intent data0 = new Intent();
                    data0.putExtra("data", data);
                    setResult(RESULT_OK,data0);
                    finish();
                }
            };
        }

        /**
         * The footer shows only when load-more is enabled, at least one row exists and a load is
         * running.
         */
        @Override
        public boolean hasFootView() {
            //加载更多
            return mLocationsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mLocationsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }

    @Override
    public void onBackPressed() {
        // While results are listed, back (including the title-bar back button) calls setOnCancle
        // on the search view instead of leaving. Back leaves only when the list is empty.
        if(mSearchResultAdapter.isDataEmpty()){
            super.onBackPressed();
        }else{
            mSearchEditView.setOnCancle();
        }
    }
}

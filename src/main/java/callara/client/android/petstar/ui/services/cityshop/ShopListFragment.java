/*
 * Shows a paged list of shops from the city service, filtered by a category id and a
 * province/city/district location. Setting up the view builds a page loader whose two fetch
 * callbacks call getBusinessList with the current mCategoryId and mLastChoiceLocationBean, sending
 * zeros when no location is chosen. initData picks the starting location, preferring the account's
 * saved choice and falling back to the last device location, then loads the first page and asks
 * for a fresh location. A single listener moves every result into ShopAdapter and turns load-more
 * on or off. The area and category popups change the shared filter fields and then reload from the
 * first page.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BusinessListBean;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.DistrictBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.CityServiceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.db.dao.DistrictModel;
import callara.client.android.library.db.dao.ProvinceModel;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.http.bean.CityCategoryBean;
import callara.client.android.library.http.bean.CityCategoryListBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.CityServicePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.services.cityshop.adapteritem.CityShopItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.ChoiceLocationWindow;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopListFragment extends PetstarFragment {

    /**
     * Set to true whenever the user changes the area or category filter. Nothing in this class
     * sets it back to false, so outside readers see whether the list was ever re-filtered.
     */
    public boolean isChangeDataList;

    /**
     * Category filter sent with every shop request. It stays 0 until a positive intent extra or a
     * pick in the category popup sets it.
     */
    public long mCategoryId;

    /**
     * Drives first-page and next-page loads, and the refresh and loading views. Its fetch
     * callbacks read the filter fields at call time, so changing a filter and then calling
     * loadFirstPageData is enough to re-query.
     */
    private PageDataLoader<BusinessListBean> mGetShopsPageDataLoader;
    private RecyclerView mRecyclerView;
    private ShopAdapter mShopAdapter;
    private TextView mAreaFilterView;
    private TextView mTypeFilterTextView;
    /**
     * Cached category list for the category popup. When empty, the categories have not been
     * fetched yet, and clickClassifyFilter loads them first.
     */
    private final List<CityCategoryBean> mTypeList = new ArrayList<>();

    /**
     * Last device location. After the assignments in initData, onGetClientLocation and the
     * change-city dialog, this field and mLastChoiceLocationBean can point to the same object, so
     * the setters in the area popup change both.
     */
    private ClientLocation mLastClientLocation;
    /**
     * Location filter used for requests and the area label. When it is null, every request sends 0
     * for the ids and coordinates.
     */
    private ClientLocation mLastChoiceLocationBean;

    private Controller mLastGetTypesController;
    /**
     * Each new shop request first cancels the one stored here, so only the latest request's
     * results reach the adapter.
     */
    private Controller mLastController;
    private ChoiceLocationWindow mChoiceLocationWindow;

    /**
     * True once initData has run, so onSafeCheckData does not start a second first-page load.
     */
    private boolean isInitData;

    public static ShopListFragment newInstance() {
        return new ShopListFragment();
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_shop_list, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // initFilterView must run before initCategory or refreshLocationTextView, because both
        // write to the text views it looks up.
        initPageView(view);
        initFilterView(view);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initData();
    }

    private void initPageView(View view) {
        LoadingView loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, setData and addDatas change rows without change animations.
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh always goes to the server and skips cached data.
                loadFirstPageData(false);
            }
        });
        // The last constructor argument depends on whether Wi-Fi is connected, and it is only
        // checked when this loader is built.
        mGetShopsPageDataLoader = new PageDataLoader<BusinessListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<BusinessListBean> listener, boolean needCache, long iGetNextId, int iGetNextRows, int pageSize) {
                // Cancels the still-running request, whether first or next page, so a response for
                // an older filter cannot land after the new one.
                cancelController(mLastController);
                // Each location field falls back to 0 when no location is chosen. The rows offset
                // and pageSize from the loader are passed through, and needCache decides whether
                // cached data may be used.
                mLastController = CityServiceController.getInstance().getBusinessList(getLoginAccount(), mCategoryId
                        , mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getProvinceId()
                        , mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getCityId()
                        , mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getDistrictId()
                        , mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getLongLat()
                        , mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getLongLng()
                        , iGetNextRows, pageSize, needCache, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<BusinessListBean> listener, long iGetNextId, int iGetNextRows, int pageSize) {
                cancelController(mLastController);
                // Next pages never use the cache, even when the first page did.
                mLastController = CityServiceController.getInstance().getBusinessList(getLoginAccount(), mCategoryId
                        , mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getProvinceId()
                        , mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getCityId()
                        , mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getDistrictId()
                        , mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getLongLat()
                        , mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getLongLng()
                        , iGetNextRows, pageSize, false, listener);
                registController(mLastController);
            }
        };
        mGetShopsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mGetShopsPageDataLoader.setDepositLoadingView(loadingView);
        // All shop results, first page or later, go through the one listener from getListener.
        mGetShopsPageDataLoader.setDelegateLoadListener(getListener());
        // Starts with no data; the listener fills it by replacing or appending rows.
        mShopAdapter = new ShopAdapter(null);
        mRecyclerView.setAdapter(mShopAdapter);
    }

    private void initFilterView(View view) {
        mAreaFilterView = (TextView) view.findViewById(R.id.place_filter);
        mTypeFilterTextView = (TextView) view.findViewById(R.id.classify_filter);

        // The area row opens the location popup. The category row opens the category popup,
        // loading categories first if none are cached yet.
        getUIModule().setViewInertOnClickListener(R.id.place_filter_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showAreaFilterPopWindow();
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.classify_filter_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickClassifyFilter();
            }
        });
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when the list is empty and initData has not run. After initData starts the
        // first load, this check does nothing, which avoids a duplicate request.
        if (!mShopAdapter.isDataEmpty() || isInitData) {
            return;
        }
        loadFirstPageData(true);
    }

    private void loadFirstPageData(boolean isNeedCache) {
        // The label is updated before the request, so it always names the filter being loaded.
        refreshLocationTextView();
        mGetShopsPageDataLoader.loadFirstPageData(isNeedCache);
    }

    private void refreshLocationTextView(){
        if (mLastChoiceLocationBean != null){
            ProvinceModel provinceModel =    mLastChoiceLocationBean.getProvince();
            CityModel cityModel =    mLastChoiceLocationBean.getCity();
            DistrictModel districtModel =    mLastChoiceLocationBean.getDistrict();
            // Shows the most specific level whose parent levels are also present. For example, a
            // province and city with no district shows the city name, and a missing province shows
            // the "all" text.
            if (provinceModel!=null && cityModel!=null && districtModel!=null){
                mAreaFilterView.setText(districtModel.getNameByLanguage());
            }else if (provinceModel!=null && cityModel!=null ){
                mAreaFilterView.setText(cityModel.getNameByLanguage());
            }else if (provinceModel!=null ){
                mAreaFilterView.setText(provinceModel.getNameByLanguage());
            }else {
                mAreaFilterView.setText(PetStringUtil.getString(R.string.all));
            }
        }else {
            mAreaFilterView.setText(PetStringUtil.getString(R.string.all));
        }
    }

    private void initData() {
        // Set first, so that onSafeCheckData, if called during this load, cannot start another
        // one.
        isInitData = true;
        ClientLocation lastClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if (lastClientLocation != null) {
            mLastClientLocation = lastClientLocation;
        }
        // The saved choice is stored per login account and takes priority over the device
        // location. The device location is used only when nothing is saved.
        ClientLocation lastChoiceAddress = CityServicePreferencesStore.getLastChoiceAddress(getLoginAccount());
        if (lastChoiceAddress != null) {
            mLastChoiceLocationBean = lastChoiceAddress;
        }
        if (mLastChoiceLocationBean == null && mLastClientLocation != null) {
            mLastChoiceLocationBean = mLastClientLocation;
        }
        initCategory();
        loadFirstPageData(true);
        // Asks for a fresh device location. The result comes back in onGetClientLocation, or in
        // one of the error callbacks.
        getLocationModule().getClientLocation(false, true, false);
    }

    private void initCategory() {
        // Defaults to 0 when the launching intent has no extra. Only positive ids are applied, and
        // the category name label changes only in that case.
        long categoryId = getActivity().getIntent().getLongExtra("categoryId", 0);
        if (categoryId > 0) {
            mCategoryId = categoryId;
            mTypeFilterTextView.setText(getActivity().getIntent().getStringExtra("categoryName"));
        }
    }

    @Override
    public void onGetClientLocation(final ClientLocation clientLocation, boolean isCache) {
        // With no location chosen yet, the fresh location is adopted and reloaded without asking,
        // and it is not saved to preferences. If the city differs from the chosen one, the user is
        // asked. If the city is the same, nothing happens.
        if (mLastChoiceLocationBean == null) {
            mLastClientLocation = clientLocation;
            mLastChoiceLocationBean = clientLocation;
            loadFirstPageData(false);
        } else if(mLastChoiceLocationBean.getCityId() != clientLocation.getCityId()) {
            showChangeAddressDialog(clientLocation);
        }
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // A location-permission failure gets a dialog. Any other failure gets a short toast.
        if (e instanceof LocationAccessException) {
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location), PetStringUtil.getString(R.string.pet_text_508), null);
        }else {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }
    @Override
    public void onCheckGpsDisEnable() {
        super.onCheckGpsDisEnable();
        // Posts the enable-GPS prompt to the UI thread with a delay.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new DraviDorDialogBuilder(getActivity())
                        .content(PetStringUtil.getString(R.string.pet_text_168))
                        .positiveText(PetStringUtil.getString(R.string.pet_text_397))
                        .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                        .cancelable(true)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = IntentUtils.openGPS();
                                // Opens the location settings only when some activity can handle
                                // the intent; otherwise it shows a long toast.
                                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                                    startActivity(intent);
                                } else {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254),Toast.LENGTH_LONG);
                                }
                            }
                        })
                        .show();
            }
        }, 500);
    }

    private void showChangeAddressDialog(final ClientLocation clientLocation) {
        // The format string receives the new city name twice. The negative button has no callback,
        // so cancelling keeps the current choice.
        getDialogModule().showTwoButtonDialog(null, String.format(getString(R.string.change_city_dialog_content), clientLocation.getCityName(), clientLocation.getCityName())
                , PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // On confirm, both location fields switch to the new location, the list
                        // reloads, and the choice is saved for the account. An open area popup is
                        // closed because its selection is now stale.
                        mLastClientLocation = clientLocation;
                        mLastChoiceLocationBean = clientLocation;
                        loadFirstPageData(false);
                        CityServicePreferencesStore.saveLastChoiceAddress(getLoginAccount(), clientLocation);
                        if (mChoiceLocationWindow != null) {
                            mChoiceLocationWindow.dismiss();
                        }
                    }
                }, null);
    }

    /**
     * Shared by first-page and next-page loads. The loader's isLoadFirstData tells the callbacks
     * whether to replace or append rows.
     */
    private Listener<BusinessListBean> getListener() {
        return new Listener<BusinessListBean>() {
            @Override
            public void onCacheComplete(Controller controller, BusinessListBean businessListBean) {
                if (businessListBean != null) {
                    // Cached data is handled like network data: on a first-page load it replaces
                    // the rows, otherwise it appends them.
                    if (mGetShopsPageDataLoader.isLoadFirstData()) {
                        mShopAdapter.setData(businessListBean.businessList);
                    } else {
                        mShopAdapter.addDatas(businessListBean.businessList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, BusinessListBean businessListBean) {
                if (businessListBean != null) {
                    if (mGetShopsPageDataLoader.isLoadFirstData()) {
                        mShopAdapter.setData(businessListBean.businessList);
                    } else {
                        mShopAdapter.addDatas(businessListBean.businessList);
                    }

                    // Load-more stays on while the latest page had rows and the adapter holds
                    // fewer than the server's total count. For example, with count 45, after a
                    // 20-row page the adapter holds 20 and 20 < 45, so it is enabled.
                    if (businessListBean.businessList != null && !businessListBean.businessList.isEmpty() && mShopAdapter.getDataCount() < businessListBean.count) {
                        if (!mGetShopsPageDataLoader.isLoadMoreEnabled()) {
                            mGetShopsPageDataLoader.setLoadMoreEnabled(true);
                            // The footer depends on isLoadMoreEnabled, so the adapter must
                            // re-check it after the flag changes.
                            mShopAdapter.updateHeaderAndFooter();
                        }
                        // If the first page filled fewer rows than the page size but more exist on
                        // the server, the next page is fetched right away. For example, if 12 rows
                        // arrive with count 30 and page size 20, the next page is loaded at once.
                        if (mGetShopsPageDataLoader.isLoadFirstData() && mShopAdapter.getDataCount() < mGetShopsPageDataLoader.getPageSize()) {
                            mGetShopsPageDataLoader.loadNextPageData();
                        }
                    } else if (mGetShopsPageDataLoader.isLoadMoreEnabled()){
                        mGetShopsPageDataLoader.setLoadMoreEnabled(false);
                        mShopAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // Shows the no-data view only when the list is still empty after the request ends.
                if (mShopAdapter.isDataEmpty()) {
                    mGetShopsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_879));
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // With no rows on screen the whole page shows the failure. Otherwise existing rows
                // are kept and only a toast appears.
                if (mShopAdapter.isDataEmpty()) {
                    mGetShopsPageDataLoader.setUILoadFail(exception.getDetail());
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        };
    }

    /**
     * Never returns null; an empty or missing adapter gives a new empty list.
     */
    public List<BusinessInfoBean> getListData() {
        if (mShopAdapter != null && mShopAdapter.getDataCount() > 0) {
            return mShopAdapter.getData();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * When no location is chosen, returns a new empty ClientLocation without storing it, so
     * changes to it are not kept.
     */
    public ClientLocation getChoiceLocationBean() {
        if (mLastChoiceLocationBean != null) {
            return mLastChoiceLocationBean;
        } else {
            return new ClientLocation();
        }
    }

    /**
     * Same fallback as getChoiceLocationBean: a fresh, unstored ClientLocation when no device
     * location is known.
     */
    public ClientLocation getClientLocation() {
        if (mLastClientLocation != null) {
            return mLastClientLocation;
        } else {
            return new ClientLocation();
        }
    }


    private void clickClassifyFilter() {
        // Categories are fetched only once. Later clicks reuse mTypeList and show the popup right
        // away.
        if (!mTypeList.isEmpty()) {
            showClassifyFilterPopWindow();
        } else {
            loadClassifyData();
        }
    }


    /**
     * 显示地址筛选框
     */
    private void showAreaFilterPopWindow() {
        // The window is created once and reused. Its listener is set again on every open but reads
        // the same fields.
        if (mChoiceLocationWindow == null) {
            mChoiceLocationWindow = new ChoiceLocationWindow(getContext());
        }
        mChoiceLocationWindow.setOnChoiceLocationWindow(new ChoiceLocationWindow.OnChoiceLocationWindowListener() {
            @Override
            public void onChoice(ChoiceLocationWindow choiceLocationWindow, ProvinceBean provinceBean, CityBean cityBean, DistrictBean districtBean) {
                // Levels that were not picked stay 0. Picking only a province sends city and
                // district 0, which the label shows as the province name.
                int provinceId = 0;
                int cityId = 0;
                int districtId = 0;
                if (provinceBean != null && cityBean != null && districtBean != null) {
                    provinceId = provinceBean.getProvinceId();
                    cityId = cityBean.getCityId();
                    districtId = districtBean.getDistrictId();
                } else if (provinceBean != null && cityBean != null) {
                    provinceId = provinceBean.getProvinceId();
                    cityId = cityBean.getCityId();
                } else if (provinceBean != null) {
                    provinceId = provinceBean.getProvinceId();
                }

                // Only the three ids are overwritten, so any coordinates already on the object are
                // still sent with requests.
                if (mLastChoiceLocationBean == null) {
                    mLastChoiceLocationBean = new ClientLocation();
                }
                mLastChoiceLocationBean.setProvinceId(provinceId);
                mLastChoiceLocationBean.setCityId(cityId);
                mLastChoiceLocationBean.setDistrictId(districtId);

                // Reloads with the new ids, marks the list as re-filtered, saves the choice for
                // the account and records a statistics event.
                loadFirstPageData(false);
                isChangeDataList = true;
                CityServicePreferencesStore.saveLastChoiceAddress(getLoginAccount(), mLastChoiceLocationBean);
                addStatistics();
            }
        });
        // The popup receives -1 for each level when no location is chosen, while requests use 0 in
        // that case.
        mChoiceLocationWindow.show(mAreaFilterView, mLastClientLocation, true, false, true
                , mLastChoiceLocationBean == null ? -1 : mLastChoiceLocationBean.getProvinceId()
                , mLastChoiceLocationBean == null ? -1 : mLastChoiceLocationBean.getCityId()
                , mLastChoiceLocationBean == null ? -1 : mLastChoiceLocationBean.getDistrictId());
    }

    /**
     * 显示分类筛选框
     */
    private void showClassifyFilterPopWindow() {
        // A new popup is built on every open, with the current category id passed in.
        new ShopFiltersPopwindow(getActivity()).showClassifyPopwindow(mTypeFilterTextView, mTypeList, mCategoryId
                , new ShopFiltersPopwindow.OnClickClassifyItemListener() {
                    @Override
                    public void onClick(ShopFiltersPopwindow popwindow, long classifyId, String classifyName) {
                        //统计友盟
                        UmengStatistics.addStatisticEvent(10074, classifyId);

                        // Reloads only when a different category is picked, but the statistics
                        // event and the label update happen on every pick.
                        if (mCategoryId != classifyId) {
                            mCategoryId = classifyId;
                            loadFirstPageData(false);
                            isChangeDataList = true;
                        }
                        mTypeFilterTextView.setText(classifyName);
                    }
                });
    }

    /**
     * 加载类别数据
     */
    private void loadClassifyData() {
        cancelController(mLastGetTypesController);
        // The cached result and the network result each replace mTypeList in full. The popup opens
        // in onComplete, after whichever results arrived.
        mLastGetTypesController = CityServiceController.getInstance().getCategoryList(getLoginAccount(), true, new Listener<CityCategoryListBean>() {
            @Override
            public void onCacheComplete(Controller controller, CityCategoryListBean cacheResult) {
                mTypeList.clear();
                mTypeList.addAll(cacheResult.categoryList);
            }

            @Override
            public void onNext(Controller controller, CityCategoryListBean nextResult) {
                mTypeList.clear();
                mTypeList.addAll(nextResult.categoryList);
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                showClassifyFilterPopWindow();
            }
        });
        registController(mLastGetTypesController);
    }

    private void addStatistics() {
        // Records the city id when it is positive, otherwise the province id. For example, city 0
        // and province 12 records 12. mLastChoiceLocationBean is non-null here because onChoice
        // creates it before calling this.
        UmengStatistics.addStatisticEvent(35009010, mLastChoiceLocationBean.getCityId() > 0 ? mLastChoiceLocationBean.getCityId()
                : mLastChoiceLocationBean.getProvinceId());
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The loader is null if the view was never built, so it is released only when present.
        if (mGetShopsPageDataLoader != null) {
            mGetShopsPageDataLoader.release();
        }
    }

    private class ShopAdapter extends CommonRcvAdapter<BusinessInfoBean> {

        private ShopAdapter(List<BusinessInfoBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The loading footer appears only while a load is running, load-more is on and rows
            // already exist. updateHeaderAndFooter re-checks this after the flag changes.
            return mGetShopsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0
                    && mGetShopsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public AdapterItem<BusinessInfoBean> onCreateItem(int viewType) {
            return new CityShopItem() {
                @Override
                public void onClickItem(BusinessInfoBean data, int position) {
                    // Tapping a row opens the shop detail screen for that business id.
                    ShopDetailActivity.launch(getActivity(), data.id);
                }
            };
        }
    }
}

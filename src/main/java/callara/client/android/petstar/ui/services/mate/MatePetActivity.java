/*
 * Shows a filterable, paged list of pet-mating posts. The four filter fields (area, breed, sort,
 * sex) are read by the page loader's two request callbacks. Each filter change relabels its text
 * view and reloads the first page through loadFirstPageData. Results reach the adapter through the
 * listener from getListener, which also decides whether more pages may load. Device location from
 * the location module can set the area filter or offer to switch to it, while the publish button
 * sends the user to binding, pet choice or adding a pet.
 */
package callara.client.android.petstar.ui.services.mate;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.DistrictBean;
import callara.client.android.library.bean.MateInfoBean;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.db.dao.ProvinceModel;
import callara.client.android.library.events.MateDeleteEvent;
import callara.client.android.library.events.MatePublishCompleteEvent;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.http.bean.GetMateListBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.AdoptMatePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptPetCommonWindow;
import callara.client.android.petstar.ui.services.adopt.AdoptPetCommonWindow.Category;
import callara.client.android.petstar.ui.services.adopt.AdoptPetRaceWindow;
import callara.client.android.petstar.ui.services.mate.adapteritem.MateItem;
import callara.client.android.petstar.ui.setting.bind.BindMobileActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.ChoiceLocationWindow;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedTextView;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 交配个人信息列表
 */

public class MatePetActivity  extends PetstarActivity{
    private RecyclerView mRecyclerView;
    private MateListAdapter mMateAdapter;
    /**
     * Holds the one list request in flight; each new page request cancels it first, so a late
     * reply from an older filter cannot reach the adapter.
     */
    private Controller mLastController;
    private PageDataLoader<GetMateListBean> mGetPetListPageDataLoader; //列表加载器


    private PetRaceBean mChoicePetRaceBean;//选择的宠物种类
    private Category mChoiceSortCategory;//排序的分类
    private Category mChoiceSexCategory;//选择的性别

    private ClientLocation mLastClientLocation;//最近一次客户端的定位数据
    /**
     * Its province and city ids and coordinates go into every list request, with 0 sent when it is
     * null. After initData it may be the very same object as mLastClientLocation.
     */
    private ClientLocation mLastChoiceLocationBean; //选中的城市定位信息
    /**
     * Lets onSafeCheckData run initData only once; later checks just reload the first page.
     */
    private boolean mIsInitData = false;//是否初始化过数据

    private FixedTextView mAreaTextView;//地区，AreaTextView
    private FixedTextView mVarietyTextView;//品种，VarietyTextView
    private FixedTextView mSortTextView;//排序，SortTextView
    private FixedTextView mSexTextView;//性别，SexTextView

    public static void launch(Activity activity){
        if(activity != null) {
            Intent intent = new Intent(activity, MatePetActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Static, so these popup choice lists are built once and shared by every instance of this
     * activity; initPopWindowData fills each only while it is null.
     */
    private static ArrayList<Category> mSortList;
    private static ArrayList<Category> mSexList;
    /**
     * Builds the views and the page loader before the popup lists; loading waits for
     * onSafeCheckData.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_mate_list);
        initTitleBar();
        initView();
        initPopWindowData();
    }

    /**
     * Registers for the publish and delete events handled below and caches the last known device
     * location. onSafeRelease unregisters it.
     */
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        UmengStatistics.addStatisticEvent(14040);
        mLastClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.my_post_list_category_mate));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * The sort list offers time and location; the sex list offers an any-gender entry, male and
     * female.
     */
    private void initPopWindowData() {
        if(mSortList == null) {
            mSortList = new ArrayList<>();
            mSortList.add(Category.createSortByTime(true));
            mSortList.add(Category.createSortByLocation(false));
        }

        if(mSexList == null) {
            mSexList = new ArrayList<>();
            mSexList.add(Category.createGenderOther(true));
            mSexList.add(Category.createGenderMale(false));
            mSexList.add(Category.createGenderFemale(false));
        }
    }

    /**
     * Wires the publish button, the pull-to-refresh view, the page loader, the list adapter, the
     * default filters and the four filter buttons.
     */
    private void initView() {
        final LinearLayout publicMateTextView = (LinearLayout) findViewById(R.id.publish_mate_layout);
        publicMateTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UmengStatistics.addStatisticEvent(14033);
                launchPulish();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, adapter data changes are drawn at once with no change animation.
        mRecyclerView.setItemAnimator(null);
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPageData(false);
            }
        });

        // The last constructor argument depends on the network: 5 on Wi-Fi, otherwise 2. The
        // scroll listener moves the publish layout 300 pixels down while the list scrolls and back
        // to 0 when scrolling ends.
        mGetPetListPageDataLoader = new PageDataLoader<GetMateListBean>(mRecyclerView,
                ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {

                    @Override
                    public void onScrolling() {
                        ObjectAnimator.ofFloat(publicMateTextView, "translationY", 0, 300).start();
                    }

                    @Override
                    public void onScrollEnd() {
                        ObjectAnimator.ofFloat(publicMateTextView, "translationY", 300, 0).start();
                    }
                },null), false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            // Missing filters are sent as 0, except sort, which falls back to 1. Coordinates are
            // taken from the chosen location, not from the device.
            @Override
            protected void onLoadFirstPageData(Listener<GetMateListBean> delegateLoadListener, boolean showLoadingView, long callback, int offset, int count) {
                cancelController(mLastController);
                mLastController = registController(AdoptMateController.getInstance().getMatePetsList(getLoginAccount(),
                        showLoadingView, mLastChoiceLocationBean== null? 0 :mLastChoiceLocationBean.getCityId(),
                        mLastChoiceLocationBean== null? 0 :mLastChoiceLocationBean.getProvinceId(),
                        mChoicePetRaceBean==null? 0: mChoicePetRaceBean.id,
                        mChoiceSexCategory==null? 0: (int) mChoiceSexCategory.id,
                        mChoiceSortCategory==null? 1: (int) mChoiceSortCategory.id,
                        mLastChoiceLocationBean== null? 0 : mLastChoiceLocationBean.getLongLat(),
                        mLastChoiceLocationBean== null? 0 : mLastChoiceLocationBean.getLongLng(),
                        offset, count, callback, delegateLoadListener));
            }

            // Same request as the first page, but it never shows the loading view, so paging
            // happens without blocking the list.
            @Override
            protected void onLoadNextPageData(Listener<GetMateListBean> delegateLoadListener, long callback, int offset, int count) {
                cancelController(mLastController);
                mLastController = registController(AdoptMateController.getInstance().getMatePetsList(getLoginAccount(),
                        false, mLastChoiceLocationBean== null? 0 :mLastChoiceLocationBean.getCityId(),
                        mLastChoiceLocationBean== null? 0 :mLastChoiceLocationBean.getProvinceId(),
                        mChoicePetRaceBean==null? 0: mChoicePetRaceBean.id,
                        mChoiceSexCategory==null? 0: (int) mChoiceSexCategory.id,
                        mChoiceSortCategory==null? 1: (int) mChoiceSortCategory.id,
                        mLastChoiceLocationBean== null? 0 : mLastChoiceLocationBean.getLongLat(),
                        mLastChoiceLocationBean== null? 0 : mLastChoiceLocationBean.getLongLng(),
                        offset, count, callback, delegateLoadListener));
            }
        };
        // The loader drives the refresh and loading views itself, and every reply goes to the
        // listener from getListener.
        mGetPetListPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mGetPetListPageDataLoader.setDepositLoadingView(loadingView);
        mGetPetListPageDataLoader.setDelegateLoadListener(getListener());
        mMateAdapter = new MateListAdapter(null);
        mRecyclerView.setAdapter(mMateAdapter);

        // Defaults start at all breeds, any gender and sort by time, so the first request carries
        // real ids instead of the null fallbacks.
        mChoicePetRaceBean = PetRaceBean.createAllBean();
        mChoiceSexCategory = Category.createGenderOther(false);
        mChoiceSortCategory = Category.createSortByTime(false);

        mAreaTextView = (FixedTextView) findViewById(R.id.area_check);
        mAreaTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showAreaFilterPopWindow();
            }
        });
        mVarietyTextView = (FixedTextView) findViewById(R.id.variety_check);
        mVarietyTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickPetRace();
            }
        });
        mSortTextView = (FixedTextView) findViewById(R.id.sort_check);
        mSortTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showCommonPopWindow(mSortTextView, mSortList, mChoiceSortCategory);
            }
        });
        mSexTextView = (FixedTextView) findViewById(R.id.sex_check);
        mSexTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showCommonPopWindow(mSexTextView, mSexList, mChoiceSexCategory);
            }
        });
    }
    //排序、性别选择弹窗
    private void showCommonPopWindow(final FixedTextView parentTextView, ArrayList<Category> list, Category current) {
        AdoptPetCommonWindow adoptPetCommonWindow = new AdoptPetCommonWindow(getActivity());
        adoptPetCommonWindow.setmOnClickItemListener(new AdoptPetCommonWindow.OnClickItemListener() {
            @Override
            public void onClick(AdoptPetCommonWindow petCommonWindow, Category category) {
                if(category.typeId == 1){
                    if(mChoiceSortCategory == null || mChoiceSortCategory.id != category.id){
                        mChoiceSortCategory = category;
                        UmengStatistics.addStatisticEvent(36010005, mChoiceSortCategory.id);
                    }
                }else  if(category.typeId == 2){
                    if(mChoiceSexCategory == null || mChoiceSexCategory.id != category.id){
                        mChoiceSexCategory = category;
                        UmengStatistics.addStatisticEvent(36010004, mChoiceSexCategory.id);
                    }
                }
                parentTextView.setText(category.name);
                loadFirstPageData(false);
            }
        });
        adoptPetCommonWindow.showPopupWindow(parentTextView, list, current);
    }

    //选择宠物品种
    private void clickPetRace() {
        AdoptPetRaceWindow petRaceWindow = new AdoptPetRaceWindow(getActivity());
        petRaceWindow.setmOnClickPetRaceItemListener(new AdoptPetRaceWindow.OnClickPetRaceItemListener() {
            @Override
            public void onClick(AdoptPetRaceWindow petRaceWindow, PetRaceBean petRace) {
                mChoicePetRaceBean = petRace;
                mVarietyTextView.setText(mChoicePetRaceBean.name);
                loadFirstPageData(false);
                UmengStatistics.addStatisticEvent(36010003, petRace.id);
            }
        });
        petRaceWindow.showPopupWindow(mVarietyTextView, mChoicePetRaceBean);
    }

    //选择城市
    private ChoiceLocationWindow mChoiceLocationWindow;
    private void showAreaFilterPopWindow() {
        if(mChoiceLocationWindow == null) {
            mChoiceLocationWindow = new ChoiceLocationWindow(getContext());
        }
        mChoiceLocationWindow.setOnChoiceLocationWindow(new ChoiceLocationWindow.OnChoiceLocationWindowListener() {
            @Override
            public void onChoice(ChoiceLocationWindow choiceLocationWindow, ProvinceBean province, CityBean city, DistrictBean districtBean) {
                int provinceId = 0, cityId = 0, districtId = 0;
                if(province != null && city != null && districtBean != null){
                    provinceId = province.getProvinceId();
                    cityId = city.getCityId();
                    districtId = districtBean.getDistrictId();
                }else if(province != null && city != null){
                    provinceId = province.getProvinceId();
                    cityId = city.getCityId();
                } else if(province != null){
                    provinceId = province.getProvinceId();
                }

                if(mLastChoiceLocationBean == null) mLastChoiceLocationBean = new ClientLocation();
                mLastChoiceLocationBean.setProvinceId(provinceId);
                mLastChoiceLocationBean.setCityId(cityId);
                mLastChoiceLocationBean.setDistrictId(districtId);

                loadFirstPageData(false);
                AdoptMatePreferencesStore.saveAdoptLastFillterLocation(getLoginAccount(), mLastChoiceLocationBean);
            }
        });


        // The current province, city and district ids preselect the popup, with -1 for each when
        // nothing has been chosen.
        mChoiceLocationWindow.show(mAreaTextView, mLastClientLocation,
                false, true, false,
                mLastChoiceLocationBean== null? -1 : mLastChoiceLocationBean.getProvinceId(),
                mLastChoiceLocationBean== null? -1 : mLastChoiceLocationBean.getCityId(),
                mLastChoiceLocationBean== null? -1 : mLastChoiceLocationBean.getDistrictId()
        );
    }

    /**
     * Does nothing while the adapter holds data. Otherwise it runs initData once, and afterwards
     * reloads the first page with the loading view.
     */
    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if(!mMateAdapter.isDataEmpty()) return;
        if(mIsInitData){
            loadFirstPageData(true);
        }else {
            initData();
        }
    }
    //首次加载数据
    private void initData(){
        mIsInitData = true;

        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if(clientLocation != null) {
            mLastClientLocation = clientLocation;
        }
        ClientLocation locationBean = AdoptMatePreferencesStore.getMateLastFillterLocation(getLoginAccount());
        if(locationBean != null) mLastChoiceLocationBean = locationBean;
        if(mLastChoiceLocationBean == null && mLastClientLocation != null) mLastChoiceLocationBean = mLastClientLocation;
        loadFirstPageData(true);
        getLocationModule().getClientLocation(false, true, false);
    }

    /**
     * Stops early when either intercept check returns true. An account whose login type is not 1
     * and has no bound phone goes to phone binding first. An account with a pet goes to pet
     * choice. Otherwise a dialog offers to add a pet, and only the positive button launches that
     * screen.
     */
    private void launchPulish(){
        if(InterceptUtils.interceptVistor()) return;
        if(InterceptUtils.interceptAvatar()) return;

        Account account = AccountManager.getInstance().getLoginAccount();
        // 登录类型不是1且未绑定手机时，先去绑定手机
        if (account.getLoginType() != 1 && !account.isBindPhone()) {
            BindMobileActivity.launchFromMate(getActivity());
        } else if(getLoginAccount().hasPet()){
            MatePetChoiceActivity.launch(getActivity());
        } else {
            getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1122), PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    AddPetActivity.launchToPublicMate(getActivity());
                }
            }, null);
        }
    }

    //加载数据
    private void loadFirstPageData(boolean loading) {
        refreshLocationTextView();
        mGetPetListPageDataLoader.loadFirstPageData(loading);
    }

    /**
     * A city name is shown only when both province and city resolve, and a province alone shows
     * the province name. Every other case shows the nationwide text, including a city without a
     * province.
     */
    private void refreshLocationTextView() {
        if(mLastChoiceLocationBean != null){
            ProvinceModel provinceModel = mLastChoiceLocationBean.getProvince();
            CityModel cityModel = mLastChoiceLocationBean.getCity();
            if (provinceModel != null && cityModel != null) {
                mAreaTextView.setText(cityModel.getNameByLanguage());
            }else if(provinceModel != null){
                mAreaTextView.setText(provinceModel.getNameByLanguage());
            }else {
                mAreaTextView.setText(PetStringUtil.getString(R.string.all_over_the_country));
            }
        }else {
            mAreaTextView.setText(PetStringUtil.getString(R.string.all_over_the_country));
        }
    }

    /**
     * Outside China a one-button dialog is shown and no filter changes. With no area chosen yet,
     * the fix becomes both the device and the chosen location and the list reloads. With an area
     * already chosen, the switch dialog appears only when the city id differs.
     */
    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean fromCache) {
        if (!clientLocation.isChina()) {
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_support_location), PetStringUtil.getString(R.string.pet_text_508), null);
        } else {
            if(mLastChoiceLocationBean == null){
                mLastClientLocation = clientLocation;
                mLastChoiceLocationBean = clientLocation;
                loadFirstPageData(false);
            }else {
                if(mLastChoiceLocationBean.getCityId() != clientLocation.getCityId()) showChangeDialog(clientLocation);
            }
        }
    }

    /**
     * A location access failure gets a dialog; any other location error gets only a toast.
     */
    @Override
    public void onGetClientLocationError(ClientException exception) {
        if(exception instanceof LocationAccessException){
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location), PetStringUtil.getString(R.string.pet_text_508), null);
        } else {
           ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    /**
     * The message format receives the new province and city names twice. Only the positive button
     * adopts the new location as both device and chosen location and reloads; cancelling keeps the
     * current filter.
     */
    private void showChangeDialog(final ClientLocation newClientLocation) {
        getDialogModule().showTwoButtonDialog(null,
                String.format(getString(R.string.pet_text_447), newClientLocation.getProvinceName(), newClientLocation.getCityName(),
                        newClientLocation.getProvinceName(), newClientLocation.getCityName()),
                PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mLastClientLocation = newClientLocation;
                        mLastChoiceLocationBean = newClientLocation;
                        loadFirstPageData(false);
                    }
                }, null);
    }


    /**
     * Shared by the first-page and next-page requests. isLoadFirstData decides whether a reply
     * replaces the adapter data or is appended to it.
     */
    private Listener<GetMateListBean> getListener() {
        return new Listener<GetMateListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetMateListBean mMateBean) {
                if (mGetPetListPageDataLoader.isLoadFirstData()) {
                    mMateAdapter.setData(mMateBean.mates);
                } else {
                    mMateAdapter.addDatas(mMateBean.mates);
                }
            }

            // Load-more is enabled while the reply has mates and the adapter still holds fewer
            // than the server count; otherwise it is disabled. The footer is refreshed only when
            // that flag flips. Example: a first page of 8 with count 50 leaves 8 below 50, so
            // load-more turns on. If 8 is also below the page size, the next page is requested at
            // once to fill the screen.
            @Override
            public void onNext(Controller controller, GetMateListBean mMateBean) {
                if (mMateBean != null) {
                    if (mGetPetListPageDataLoader.isLoadFirstData()) {
                        mMateAdapter.setData(mMateBean.mates);
                    } else {
                        mMateAdapter.addDatas(mMateBean.mates);
                    }
                    if(mMateBean.mates != null && !mMateBean.mates.isEmpty() && mMateAdapter.getDataCount() < mMateBean.count){
                        if(mGetPetListPageDataLoader.isLoadMoreEnabled() == false) {
                            mGetPetListPageDataLoader.setLoadMoreEnabled(true);
                            mMateAdapter.updateHeaderAndFooter();
                        }
                        if(mGetPetListPageDataLoader.isLoadFirstData() && mMateAdapter.getDataCount() < mGetPetListPageDataLoader.getPageSize()){
                            mGetPetListPageDataLoader.loadNextPageData();
                        }
                    } else {
                        if(mGetPetListPageDataLoader.isLoadMoreEnabled()){
                            mGetPetListPageDataLoader.setLoadMoreEnabled(false);
                            mMateAdapter.updateHeaderAndFooter();
                        }
                    }

                }
            }

            // The empty message appears only if no mates arrived across the whole load.
            @Override
            public void onComplete(Controller controller) {
                if (mMateAdapter.isDataEmpty()) {
                    mGetPetListPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1175));
                }
            }

            // With no rows, the failure replaces the list; with rows already shown, only a toast
            // appears, so the loaded items stay visible.
            @Override
            public void onError(Controller controller, ClientException exception) {
                if (mMateAdapter.isDataEmpty()) {
                    mGetPetListPageDataLoader.setUILoadFail(exception.getDetail());
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        };
    }

    /**
     * Once a post is published, a dialog offers to open the user's own space; cancelling does
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MatePublishCompleteEvent event) {
       getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_435), PetStringUtil.getString(R.string.pet_text_495), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
           @Override
           public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
               UserSpaceActivity.launch(getActivity(), getLoginAccount().getUid(), null);
           }
       }, null);
    }
    /**
     * Removes the deleted post from the list by its mate id; a null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MateDeleteEvent event) {
         if(event == null) return;
         mMateAdapter.deleteData(event.mateId);
    }

    /**
     * Inner class so it can read the page loader and both location fields when it builds footers
     * and distances.
     */
    private class MateListAdapter extends CommonRcvAdapter<MateInfoBean> {
        protected MateListAdapter(List<MateInfoBean> data) {
            super(data);
        }

        /**
         * The loading footer shows only while load-more is enabled, at least one row exists and a
         * load is running.
         */
        @Override
        public boolean hasFootView() {
            return (mGetPetListPageDataLoader.isLoadMoreEnabled()&& getDataCount() > 0 && mGetPetListPageDataLoader.isLoadingData());
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public AdapterItem<MateInfoBean> onCreateItem(int viewType) {
            return new MateItem() {
                @Override
                public void onClickItem(MateInfoBean bean, int position) {
                    MateDetailActivity.launch(getActivity(), bean.mateInfo.id);
                }

                // Distance is shown only when the device city id equals the chosen city id; with
                // either location null it is hidden.
                @Override
                public void showDistance(MateInfoBean adoptPetBean, int position) {
                    if(mLastClientLocation != null && mLastChoiceLocationBean != null && mLastClientLocation.getCityId() == mLastChoiceLocationBean.getCityId()){
                        distance.setVisibility(View.VISIBLE);
                        distance.setText(LocationUtils.covertSelfDistance(adoptPetBean.distance));
                    } else {
                        distance.setVisibility(View.GONE);
                    }
                }
            };
        }

        /**
         * Finds the index of the first row whose mate id matches, counting up from 0. If no row
         * matches, nothing is removed.
         */
        public void deleteData(long id){
            List<MateInfoBean> datas = getData();
            if(datas.isEmpty() == false){
                int index = 0;
                boolean findPosition = false;
                for(MateInfoBean infoBean: datas){
                    if(id == infoBean.mateInfo.id){
                        findPosition = true;
                        break;
                    } else {
                        ++ index;
                    }
                }
                if(findPosition){
                    datas.remove(index);
                    mMateAdapter.removeData(index);
                }
            }
        }

    }

    /**
     * Cancels the pending request and unregisters from the event bus registered in
     * onSafePostCreate, so no reply or event reaches a released activity. The loader is released
     * only if it was built.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mGetPetListPageDataLoader != null) {
            mGetPetListPageDataLoader.release();
        }
    }

    /**
     * The adapter is handed to the base class for release only at destroy, after onSafeRelease.
     */
    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mMateAdapter);
    }
}

/*
 * Shows a paged, filterable list of pets offered for adoption, loads it from AdoptMateController
 * and keeps it in step with adoption events posted on the common event bus. The area, variety,
 * sort and sex filters are held in fields; any change to them calls loadFirstPageData, which
 * redraws the area label and has the PageDataLoader fetch again using those fields. Results come
 * back through the listener from getListener, which fills AdoptListAdapter and turns load-more on
 * or off. The list is first loaded from onSafeCheckData through initData, which also asks for the
 * device location; that location arrives in onGetClientLocation and may change the area filter.
 * The event-bus registration made in onSafePostCreate is undone in onSafeRelease.
 */
package callara.client.android.petstar.ui.services.adopt;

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
import callara.client.android.library.bean.AdoptInfoBean;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.DistrictBean;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.db.dao.ProvinceModel;
import callara.client.android.library.events.AdoptDeleteEvent;
import callara.client.android.library.events.AdoptDetailUpdateEvent;
import callara.client.android.library.events.AdoptPublishCompleteEvent;
import callara.client.android.library.events.AdoptUpdateStatusEvent;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.http.bean.GetAdoptListBean;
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
import callara.client.android.petstar.ui.services.adopt.adapteritem.AdoptItem;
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
 * The filter fields start in initView and are read again at every page request, so a filter change
 * only shows in the list after loadFirstPageData runs.
 */
public class AdoptPetActivity extends PetstarActivity {

    /**
     * Created on first use and kept, so the same window is shown each time; the confirm dialog in
     * showChangeDialog dismisses it if it exists.
     */
    private ChoiceLocationWindow mChoiceLocationWindow;
    private PetRaceBean mChoicePetRaceBean;
    /**
     * The area used as the list filter; null means no area filter and is sent as 0 ids and 0
     * coordinates.
     */
    private ClientLocation mLastChoiceLocationBean;
    /**
     * The latest device location; the distance label is only shown when this is set.
     */
    private ClientLocation mLastClientLocation;
    /**
     * Set by initData so that later empty-list checks reload instead of running the location setup
     * again.
     */
    private boolean mIsInitData = false;
    /**
     * Static, so both option lists are built once by initPopWindowData and then shared by every
     * instance of this screen.
     */
    private static ArrayList<AdoptPetCommonWindow.Category> mSortList;
    private static ArrayList<AdoptPetCommonWindow.Category> mSexList;
    private FixedTextView mAreaTextView;
    private FixedTextView mVarietyTextView;
    private FixedTextView mSortTextView;
    private AdoptPetCommonWindow.Category mChoiceSexCategory;
    private AdoptPetCommonWindow.Category mChoiceSortCategory;
    private FixedTextView mSexTextView;
    /**
     * Its two overridden callbacks send the current filter fields with each page request.
     */
    private PageDataLoader<GetAdoptListBean> mGetPetListPageDataLoader;
    private LoadingView mLoadingView;
    private RecyclerView mRecyclerView;
    private AdoptListAdapter mAdoptAdapter;
    /**
     * The request in flight; it is cancelled before each new page request and on release, so a
     * stale reply cannot overwrite newer results.
     */
    private Controller mLastController;

    /**
     * Does nothing when no activity is given.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AdoptPetActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up its views, and initPopWindowData only
        // fills the static option lists, so its position after initView does not matter.
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_adopt_list);
        initTitleBar();
        initView();
        initPopWindowData();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease, so the event handlers only run
        // between these two points.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        UmengStatistics.addStatisticEvent(14039);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_263));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        final LinearLayout publicAdoptTextView = (LinearLayout) findViewById(R.id.publish_adopt_layout);
        // Publishing goes through launchPulish, which may stop for visitor or avatar checks or
        // send the user to bind a phone first.
        publicAdoptTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UmengStatistics.addStatisticEvent(14023);
                launchPulish();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        mRecyclerView.setItemAnimator(null);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // A pull refresh reloads the first page without the loading view, because the pull view
        // already shows progress.
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPageData(false);
            }
        });

        // The scroll listener slides the publish button 300 pixels down while the list scrolls and
        // back to 0 when scrolling ends; the last constructor argument depends on whether Wi-Fi is
        // connected at creation time.
        mGetPetListPageDataLoader = new PageDataLoader<GetAdoptListBean>(mRecyclerView, ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {

            @Override
            public void onScrolling() {
                ObjectAnimator.ofFloat(publicAdoptTextView, "translationY", 0.0F, 300).start();
            }

            @Override
            public void onScrollEnd() {
                ObjectAnimator.ofFloat(publicAdoptTextView, "translationY", 300, 0).start();
            }


        }, null), false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetAdoptListBean> listener, boolean isPullRefresh, long keyId, int page, int pageSize) {
                // Cancel first, so only the newest request can deliver data to the shared
                // listener.
                cancelController(mLastController);
                // A null filter goes out as 0, except sort, which falls back to 1; location uses
                // city and province ids plus coordinates from the chosen area. The page key here
                // is keyId, while the next-page call uses lastID and always passes false for pull
                // refresh.
                mLastController = registController(AdoptMateController.getInstance().getAdoptPetsList(getLoginAccount(), isPullRefresh,
                        (mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getCityId()),
                        (mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getProvinceId()),
                        mChoicePetRaceBean == null ? 0 : mChoicePetRaceBean.id,
                        mChoiceSexCategory == null ? 0 : (int) mChoiceSexCategory.id,
                        mChoiceSortCategory == null ? 1 : (int) mChoiceSortCategory.id,
                        mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getLongLat(),
                        mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getLongLng(),
                        page, pageSize, keyId, listener

                ));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetAdoptListBean> listener, long lastID, int page, int pageSize) {
                cancelController(mLastController);
                mLastController = registController(AdoptMateController.getInstance().getAdoptPetsList(getLoginAccount(), false,
                        (mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getCityId()),
                        (mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getProvinceId()),
                        mChoicePetRaceBean == null ? 0 : mChoicePetRaceBean.id,
                        mChoiceSexCategory == null ? 0 : (int) mChoiceSexCategory.id,
                        mChoiceSortCategory == null ? 1 : (int) mChoiceSortCategory.id,
                        mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getLongLat(),
                        mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getLongLng(),
                        page, pageSize, lastID, listener

                ));
            }
        };
        // The loader is given the pull view, the loading view and the listener before the first
        // load, since the listener is what moves data into the adapter.
        mGetPetListPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mGetPetListPageDataLoader.setDepositLoadingView(mLoadingView);
        mGetPetListPageDataLoader.setDelegateLoadListener(getListener());
        // Starts with no data; onSafeCheckData sees it empty and starts the first load.
        mAdoptAdapter = new AdoptListAdapter(null);
        mRecyclerView.setAdapter(mAdoptAdapter);
        // Default filters: every variety, the sex category from createGenderOther and the
        // time-based sort. These are also the entries marked true in initPopWindowData.
        mChoicePetRaceBean = PetRaceBean.createAllBean();
        mChoiceSexCategory = AdoptPetCommonWindow.Category.createGenderOther(false);
        mChoiceSortCategory = AdoptPetCommonWindow.Category.createSortByTime(false);
        mAreaTextView = (FixedTextView) findViewById(R.id.area_check);
        mVarietyTextView = (FixedTextView) findViewById(R.id.variety_check);
        mSortTextView = (FixedTextView) findViewById(R.id.sort_check);
        mSexTextView = (FixedTextView) findViewById(R.id.sex_check);
        mAreaTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showAreaFilterPopWindow();
            }
        });
        mVarietyTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickPetRace();
            }
        });
        mSortTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The current selection is passed in; showCommonPopWindow sets the field only when
                // a different id is picked.
                showCommonPopWindow(mSortTextView, mSortList, mChoiceSortCategory);
            }
        });
        mSexTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showCommonPopWindow(mSexTextView, mSexList, mChoiceSexCategory);
            }
        });

    }

    private void initPopWindowData() {
        // The null checks keep a second instance of this screen from adding the entries again.
        if (mSortList == null) {
            mSortList = new ArrayList<AdoptPetCommonWindow.Category>();
            mSortList.add(AdoptPetCommonWindow.Category.createSortByTime(true));
            mSortList.add(AdoptPetCommonWindow.Category.createSortByLocation(false));
        }
        if (mSexList == null) {
            mSexList = new ArrayList<AdoptPetCommonWindow.Category>();
            mSexList.add(AdoptPetCommonWindow.Category.createGenderOther(true));
            mSexList.add(AdoptPetCommonWindow.Category.createGenderMale(false));
            mSexList.add(AdoptPetCommonWindow.Category.createGenderFemale(false));
        }
    }

    /**
     * Serves both the sort and the sex menus; the typeId of the picked category decides which
     * field changes (1 for sort, 2 for sex). The label is updated and the list reloaded even when
     * the same entry is picked again, and only a real change is sent to statistics.
     */
    private void showCommonPopWindow(final FixedTextView parentTextView, ArrayList<AdoptPetCommonWindow.Category> list,
                                     AdoptPetCommonWindow.Category category) {
        AdoptPetCommonWindow adoptPetCommonWindow = new AdoptPetCommonWindow(getActivity());
        adoptPetCommonWindow.setmOnClickItemListener(new AdoptPetCommonWindow.OnClickItemListener() {
            @Override
            public void onClick(AdoptPetCommonWindow window, AdoptPetCommonWindow.Category category) {
                if (category.typeId == 1) {
                    if (mChoiceSortCategory == null || mChoiceSortCategory.id != category.id) {
                        mChoiceSortCategory = category;
                        UmengStatistics.addStatisticEvent(36010005, mChoiceSortCategory.id);
                    }
                } else if (category.typeId == 2) {
                    if (mChoiceSexCategory == null || mChoiceSexCategory.id != category.id) {
                        mChoiceSexCategory = category;
                        UmengStatistics.addStatisticEvent(36010004, mChoiceSexCategory.id);
                    }
                }
                parentTextView.setText(category.name);
                loadFirstPageData(false);
            }
        });
        adoptPetCommonWindow.showPopupWindow(parentTextView, list, category);
    }

    /**
     * The chosen race replaces the filter and its name goes on the variety label before the
     * reload, so a slow reply cannot leave the old label in place.
     */
    private void clickPetRace() {
        AdoptPetRaceWindow adoptPetRaceWindow = new AdoptPetRaceWindow(getActivity());
        adoptPetRaceWindow.setmOnClickPetRaceItemListener(new AdoptPetRaceWindow.OnClickPetRaceItemListener() {
            @Override
            public void onClick(AdoptPetRaceWindow window, PetRaceBean petRaceBean) {
                mChoicePetRaceBean = petRaceBean;
                mVarietyTextView.setText(mChoicePetRaceBean.name);
                loadFirstPageData(false);
                UmengStatistics.addStatisticEvent(36010003, petRaceBean.id);
            }
        });
        adoptPetRaceWindow.showPopupWindow(mVarietyTextView, mChoicePetRaceBean);
    }

    /**
     * A new listener is set on each open, so the callback always works on the current fields.
     */
    private void showAreaFilterPopWindow() {
        if (mChoiceLocationWindow == null) {
            mChoiceLocationWindow = new ChoiceLocationWindow(getContext());
        }
        mChoiceLocationWindow.setOnChoiceLocationWindow(new ChoiceLocationWindow.OnChoiceLocationWindowListener() {
            @Override
            public void onChoice(ChoiceLocationWindow window, ProvinceBean oldProvinceBean, CityBean oldCityBean, DistrictBean oldDistrictBean) {
                // A deeper level is used only if every level above it is set, and a missing level
                // stays 0. Example: a province with no city gives (province, 0, 0); a city with no
                // province gives (0, 0, 0).
                int provinceId = 0;
                int cityId = 0;
                int districtId = 0;
                if (oldProvinceBean != null && oldCityBean != null && oldDistrictBean != null) {
                    provinceId = oldProvinceBean.getProvinceId();
                    cityId = oldCityBean.getCityId();
                    districtId = oldDistrictBean.getDistrictId();
                } else if (oldProvinceBean != null && oldCityBean != null) {
                    provinceId = oldProvinceBean.getProvinceId();
                    cityId = oldCityBean.getCityId();
                } else if (oldProvinceBean != null) {
                    provinceId = oldProvinceBean.getProvinceId();
                }
                // When the filter was assigned from mLastClientLocation, both fields point to the
                // same object, so the setters below change both.
                if (mLastChoiceLocationBean == null) {
                    mLastChoiceLocationBean = new ClientLocation();
                }
                mLastChoiceLocationBean.setProvinceId(provinceId);
                mLastChoiceLocationBean.setCityId(cityId);
                mLastChoiceLocationBean.setDistrictId(districtId);
                // The list is reloaded first, then the filter is saved for this account so
                // initData restores it next time, and then it is reported to statistics.
                loadFirstPageData(false);
                AdoptMatePreferencesStore.saveAdoptLastFillterLocation(getLoginAccount(), mLastChoiceLocationBean);
                addStatistics();
            }
        });
        // -1 for each id tells the window there is no earlier choice; the device location is
        // passed so the window can offer it.
        mChoiceLocationWindow.show(mAreaTextView, mLastClientLocation,
                false, true, false,
                mLastChoiceLocationBean == null ? -1 : mLastChoiceLocationBean.getProvinceId(),
                mLastChoiceLocationBean == null ? -1 : mLastChoiceLocationBean.getCityId(),
                mLastChoiceLocationBean == null ? -1 : mLastChoiceLocationBean.getDistrictId()
        );
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (!mAdoptAdapter.isDataEmpty()) return;
        if (mIsInitData) {
            loadFirstPageData(true);
        } else {
            initData();
        }
    }


    /**
     * Picks the area filter in order: the area saved for this account, else the last known device
     * location, else none (nationwide). The list loads at once with that filter; then a fresh
     * location is requested, and its answer arrives in onGetClientLocation.
     */
    private void initData() {
        mIsInitData = true;
        ClientLocation location = ClientLocationStore.getInstance().getLastClientLocation();
        if (location != null)
            mLastClientLocation = location;
        location = AdoptMatePreferencesStore.getAdoptLastFillterLocation(getLoginAccount());
        if (location != null)
            mLastChoiceLocationBean = location;
        if (mLastChoiceLocationBean == null && mLastClientLocation != null) {
            mLastChoiceLocationBean = mLastClientLocation;
        }
        loadFirstPageData(true);
        getLocationModule().getClientLocation(false, true, false);

    }


    /**
     * The label is redrawn before the request so it always shows the filter the request uses.
     */
    private void loadFirstPageData(boolean withProgress) {
        refreshLocationTextView();
        mGetPetListPageDataLoader.loadFirstPageData(withProgress);
    }

    /**
     * Shows the most specific name available: the city when both province and city resolve, else
     * the province, else the nationwide text, which is also used when there is no filter at all.
     */
    private void refreshLocationTextView() {
        if (mLastChoiceLocationBean != null) {
            ProvinceModel provinceBean = mLastChoiceLocationBean.getProvince();
            CityModel cityBean = mLastChoiceLocationBean.getCity();
            if (provinceBean != null && cityBean != null) {
                mAreaTextView.setText(cityBean.getNameByLanguage());
            } else if (provinceBean != null) {
                mAreaTextView.setText(provinceBean.getNameByLanguage());
            } else {
                mAreaTextView.setText(PetStringUtil.getString(R.string.all_over_the_country));
            }
        } else {
            mAreaTextView.setText(PetStringUtil.getString(R.string.all_over_the_country));
        }
    }

    private void launchPulish() {
        // Each check returns true when it has stopped the action, and then nothing more is done
        // here.
        if (InterceptUtils.interceptVistor()) {
            return;
        }
        if (InterceptUtils.interceptAvatar()) {
            return;
        }
        // Not null-checked; this relies on the visitor check above having stopped users who are
        // not logged in.
        Account currentAccount = AccountManager.getInstance().getLoginAccount();
        // login type 1 may publish without binding a phone number
        if (currentAccount.getLoginType() == 1 || currentAccount.isBindPhone()) {
            AdoptPetPerfectInfoActivity.launchToPublish(getActivity());
        } else {
            BindMobileActivity.launchFromAdopt(getActivity());
        }
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocationBean, boolean isAutomatic) {
        if (!clientLocationBean.isChina()) {
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_support_location), PetStringUtil.getString(R.string.pet_text_508), null);
            return;
        }
        if (mLastChoiceLocationBean == null) {
            mLastClientLocation = clientLocationBean;
            mLastChoiceLocationBean = mLastClientLocation;
            loadFirstPageData(false);
        } else {
            if (mLastChoiceLocationBean.getCityId() != clientLocationBean.getCityId()) {
                showChangeDialog(clientLocationBean);
            }
        }
    }

    @Override
    public void onGetClientLocationError(ClientException clientException) {
        if (clientException instanceof LocationAccessException) {
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location), PetStringUtil.getString(R.string.pet_text_508), null);
        } else {
            ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    /**
     * The detected city name fills both placeholders of the message.
     */
    private void showChangeDialog(final ClientLocation clientLocationBean) {
        getDialogModule().showTwoButtonDialog(null,
                String.format(getString(R.string.change_city_dialog_content), clientLocationBean.getCityName(), clientLocationBean.getCityName()),
                PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The detected location becomes both the device location and the filter,
                        // the list reloads, and the choice is saved for this account so it lasts
                        // past this screen.
                        mLastClientLocation = clientLocationBean;
                        mLastChoiceLocationBean = clientLocationBean;
                        loadFirstPageData(false);
                        AdoptMatePreferencesStore.saveAdoptLastFillterLocation(getLoginAccount(), clientLocationBean);
                        if (mChoiceLocationWindow != null) {
                            mChoiceLocationWindow.dismiss();
                        }
                    }
                }, null);
    }

    /**
     * Rows are AdoptInfoBean entries; the footer and clicks depend on the outer loader and filter
     * fields.
     */
    private class AdoptListAdapter extends CommonRcvAdapter<AdoptInfoBean> {

        AdoptListAdapter(List<AdoptInfoBean> datas) {
            super(datas);
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer is shown only when more pages exist, the list is not empty and
            // a load is in progress; with an empty list the loading or no-data view is used
            // instead.
            return mGetPetListPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mGetPetListPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public AdapterItem<AdoptInfoBean> onCreateItem(final int viewType) {
            return new AdoptItem() {
                @Override
                public void onClickItem(AdoptInfoBean adoptInfoBean, int position) {
                    // Opens the detail screen by adoption id; later changes come back as the
                    // events handled at the end of this class.
                    AdoptDetailActivity.launch(getActivity(), adoptInfoBean.adoptInfo.id);
                }

                @Override
                public void showDistance(AdoptInfoBean adoptInfoBean, int position) {
                    // Distances are shown only under sort id 2 (the null default is 1) and only
                    // once a device location is known; otherwise mState keeps whatever AdoptItem
                    // put there.
                    int sortId = mChoiceSortCategory == null ? 1 : (int) mChoiceSortCategory.id;
                    if (sortId == 2) {
                        if (mLastClientLocation != null) {
                            mState.setText(LocationUtils.covertSelfDistance(adoptInfoBean.distance));
                        }
                    }
                }
            };
        }

        /**
         * Removes the first entry with this adoption id and stops; an empty list or unknown id
         * leaves the adapter unchanged.
         */
        public void deleteData(long adoptId) {
            List<AdoptInfoBean> adoptInfoBeen = getData();
            if (!adoptInfoBeen.isEmpty()) {
                int len = adoptInfoBeen.size();
                for (int i = 0; i < len; i++) {
                    if (adoptId == adoptInfoBeen.get(i).adoptInfo.id) {
                        mAdoptAdapter.removeData(i);
                        return;
                    }
                }
            }
        }

        /**
         * Maps the event status onto the stored one: 1 becomes 2 and any other value becomes 4.
         * Example: type 2 is stored as 4. Type 3 is removed by the caller and never reaches this
         * method.
         */
        void updateData(long adoptId, long status) {
            List<AdoptInfoBean> adoptInfoBeen = getData();
            int len = adoptInfoBeen.size();
            for (int i = 0; i < len; i++) {
                AdoptInfoBean adoptInfoBean = adoptInfoBeen.get(i);
                if (adoptId == adoptInfoBean.adoptInfo.id) {
                    adoptInfoBean.adoptInfo.status = status == 1 ? 2 : 4;
                    mAdoptAdapter.updateItem(i);
                    break;
                }
            }
        }
    }

    /**
     * One listener serves first and later pages; isLoadFirstData decides whether a reply replaces
     * the list or is added to it.
     */
    private Listener<GetAdoptListBean> getListener() {
        return new Listener<GetAdoptListBean>() {

            @Override
            public void onNext(Controller controller, GetAdoptListBean getAdoptListBean) {
                // Replies that arrive after the screen is gone are dropped.
                if (getActivity() == null) return;
                if (getAdoptListBean != null) {
                    if (mGetPetListPageDataLoader.isLoadFirstData()) {
                        mAdoptAdapter.setData(getAdoptListBean.adopts);
                    } else {
                        mAdoptAdapter.addDatas(getAdoptListBean.adopts);
                    }
                    if (getAdoptListBean.adopts != null && !getAdoptListBean.adopts.isEmpty()) {
                        // More pages exist while fewer items are held than the server's total.
                        // Example: count 45 with 20 loaded turns load-more on; reaching 45 turns
                        // it off. The footer is refreshed only when the state actually changes.
                        if (mAdoptAdapter.getDataCount() < getAdoptListBean.count) {
                            if (!mGetPetListPageDataLoader.isLoadMoreEnabled()) {
                                mGetPetListPageDataLoader.setLoadMoreEnabled(true);
                                mAdoptAdapter.updateHeaderAndFooter();
                            }
                            // A first page shorter than the page size while more items remain
                            // starts the next page at once. Example: page size 20, 12 items, count
                            // 45, so the next page loads right away.
                            if (mGetPetListPageDataLoader.isLoadFirstData() && mAdoptAdapter.getDataCount() < mGetPetListPageDataLoader.getPageSize()) {
                                mGetPetListPageDataLoader.loadNextPageData();
                            }
                        } else {
                            if (mGetPetListPageDataLoader.isLoadMoreEnabled()) {
                                mGetPetListPageDataLoader.setLoadMoreEnabled(false);
                                mAdoptAdapter.updateHeaderAndFooter();
                            }
                        }
                    } else {
                        // An empty or null page means nothing more to load, whatever count says.
                        if (mGetPetListPageDataLoader.isLoadMoreEnabled()) {
                            mGetPetListPageDataLoader.setLoadMoreEnabled(false);
                            mAdoptAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onCacheComplete(Controller controller, GetAdoptListBean getAdoptListBean) {
                if (getActivity() == null) return;
                if (getAdoptListBean != null) {
                    if (mGetPetListPageDataLoader.isLoadFirstData()) {
                        mAdoptAdapter.setData(getAdoptListBean.adopts);
                    } else {
                        mAdoptAdapter.addDatas(getAdoptListBean.adopts);
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // With nothing shown, the error replaces the list through the loader's fail view;
                // with rows present, a toast keeps them visible.
                if (mAdoptAdapter.isDataEmpty()) {
                    mGetPetListPageDataLoader.setUILoadFail(e.getDetail());
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Runs after the request ends, so an empty adapter at this point means the filters
                // matched nothing.
                if (mAdoptAdapter.isDataEmpty()) {
                    mGetPetListPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_187));
                }
            }
        };
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mGetPetListPageDataLoader != null) {
            mGetPetListPageDataLoader.release();
        }
    }


    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released later than the loader, in the destroy step.
        if (mAdoptAdapter != null) {
            mAdoptAdapter.release();
        }
    }

    /**
     * Reports the city id when one is set, else the province id (0 for nationwide). Only called
     * after the area callback has made sure the filter object exists.
     */
    private void addStatistics() {
        UmengStatistics.addStatisticEvent(36010002, mLastChoiceLocationBean.getCityId() > 0 ?
                mLastChoiceLocationBean.getCityId() : mLastChoiceLocationBean.getProvinceId());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    //发布宠物
    public void onEventMainThread(AdoptPublishCompleteEvent event){
        String message = PetStringUtil.getString(R.string.pet_text_1330);
        getDialogModule().showTwoButtonDialog(null, message,
                PetStringUtil.getString(R.string.pet_text_495), PetStringUtil.getString(R.string.pet_text_802), false,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        UserSpaceActivity.launch(getActivity(), getLoginAccount().getUid(), null);
                    }
                }, null);

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    //删除领养事件
    public void onEventMainThread(AdoptDeleteEvent event){
        if(event == null){
            return;
        }
        mAdoptAdapter.deleteData(event.adoptId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    //编辑领养信息
    public void onEventMainThread(AdoptDetailUpdateEvent event){
        if(event == null){
            return;
        }
        mAdoptAdapter.deleteData(event.adoptId);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    //更改领养状态事件
    public void onEventMainThread(AdoptUpdateStatusEvent event){
        if(event == null){
            return;
        }
        if(event.type == 3){
            mAdoptAdapter.deleteData(event.adoptId);
        }else {
            mAdoptAdapter.updateData(event.adoptId, event.type);
        }
    }
}

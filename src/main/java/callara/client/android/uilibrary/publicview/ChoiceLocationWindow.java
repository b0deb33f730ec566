/*
 * Shows a focusable popup, anchored below a TextView, in which the user picks a province, then a
 * city, then optionally a district from three lists, and reports the chosen beans to an
 * OnChoiceLocationWindowListener. show() asks ProvinceController for the province tree. It can put
 * a row for the client's current location first and an all-country row after it. It then builds
 * one Location row per province on a worker thread, queueing each row for the main thread. The
 * three mCurrent*Index fields are the shared selection state: the builders set them to preselect
 * the ids passed to show(), and the adapters read them to highlight rows and overwrite them on
 * taps. Tapping a row with no children maps it back to beans and remembers their ids, so reopening
 * with the same ids skips the reload.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.DistrictBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import dravidor.client.android.R;

public class ChoiceLocationWindow {
    private Context mContext;
    private PopupWindow mPopupWindow;
    /**
     * The three columns: the first-column rows (provinces plus the optional location and
     * all-country rows), the children of the selected first-column row, and the children of the
     * selected second-column row.
     */
    private RecyclerView mItemsRecyclerView1;
    private RecyclerView mItemsRecyclerView2;
    private RecyclerView mItemsRecyclerView3;
    private LoadingView mLoadingView;

    /**
     * Created anew in onStart of each province load; they stay null until the first load starts,
     * which is why show() checks them before clearing.
     */
    private ProvinceCommonRcvAdapter mProvinceCommonRcvAdapter;
    private CityCommonRcvAdapter mCityCommonRcvAdapter;
    private CountyCommonRcvAdapter mCountyCommonRcvAdapter;

    /**
     * Adapter positions of the selected row in each column, -1 for none. They are written by the
     * row builders, partly on the worker thread in addAllProvince, and by the item clicks, and
     * read by onUpdateViews to highlight rows. City and district positions count the leading All
     * row, so city j of a province is at position j + 1.
     */
    private int mCurrentProvinceIndex = -1;
    private int mCurrentCityIndex = -1;
    private int mCurrentCountyIndex = -1;

    /**
     * Ids of the last place chosen through onClickDataItem, 0 where a level was left at All or
     * absent. Starting at -2 means a first show() with ordinary ids loads the data; a later show()
     * with the same three ids keeps the built lists and selection as they are.
     */
    private int mLastProvinceId = -2;
    private int mLastCityId = -2;
    private int mLastCountyId = -2;

    /**
     * Receives the chosen beans; if it is null, a choice only dismisses the popup.
     */
    private OnChoiceLocationWindowListener mOnChoiceLocationWindowListener;
    /**
     * Anchor passed to show(); it is cast to TextView whenever its icon and text colour are
     * switched, so it must be a TextView.
     */
    private View mParentView;
    /**
     * Holds the running province request so its listeners can be cleared when the popup closes;
     * set to null on dismiss and created again by the next show() that reloads.
     */
    private ControllerUtils mControllerUtils;
    /**
     * Province tree from the last load; the positions stored in Location rows index into this
     * list, its cities and their districts, which is how onClickDataItem turns a tapped row back
     * into beans.
     */
    private LinkedList<ProvinceBean> mAllProvinceData;

    /**
     * Copied from each show() and read later by the adapters and the row builders, so it reflects
     * the most recent call.
     */
    private boolean isShowAllProvince;
    /**
     * Selects three-level mode, in which general-province city rows carry their districts as
     * children; it also picks the row background colours.
     */
    private boolean isShowCounties;
    /**
     * True once a current-location row was placed at position 0 of the first column; the province
     * adapter shows the location icon only then, and addAllProvince shifts province positions by
     * one for it.
     */
    private boolean isShowLocationItem;

    /**
     * Inflates the popup layout and sets up the three lists with linear layout managers; nothing
     * is loaded until show() is called.
     */
    public ChoiceLocationWindow(final Context context) {
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.choice_location_window, null);

        int width = LayoutParams.MATCH_PARENT;
        int height = LayoutParams.MATCH_PARENT;

        // Sized to match parent in both directions and focusable; outside touches are turned off,
        // so closing is left to the root-layout click below and to dismiss().
        mPopupWindow = new PopupWindow(view, width, height, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        // Runs on each dismissal, whether it comes through dismiss() or not, releasing the request
        // listeners and restoring the anchor's closed look.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mControllerUtils != null) {
                    mControllerUtils.clearAllControllerListener();
                    mControllerUtils = null;
                }
                if (mParentView != null) {
                    setDismissState(mParentView);
                }
            }
        });

        mItemsRecyclerView1 = (RecyclerView) view.findViewById(R.id.items_recycler_view_1);
        mItemsRecyclerView1.setLayoutManager(new LinearLayoutManager(context));
        mItemsRecyclerView2 = (RecyclerView) view.findViewById(R.id.items_recycler_view_2);
        mItemsRecyclerView2.setLayoutManager(new LinearLayoutManager(context));
        mItemsRecyclerView3 = (RecyclerView) view.findViewById(R.id.items_recycler_view_3);
        mItemsRecyclerView3.setLayoutManager(new LinearLayoutManager(context));

        // Shown while the province request runs, from the listener's onStart to its onComplete.
        mLoadingView = (LoadingView) view.findViewById(R.id.loading_view);
        // Tapping the root layout closes the popup without reporting a choice.
        view.findViewById(R.id.pop_root_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
    }

    /**
     * Replaces any previous listener; passing null stops choices from being reported.
     */
    public void setOnChoiceLocationWindow(OnChoiceLocationWindowListener onChoiceLocationWindowListener) {
        mOnChoiceLocationWindowListener = onChoiceLocationWindowListener;
    }

    /**
     * Opens the popup below parent and, when the ids differ from the last chosen ones, reloads the
     * lists and preselects provinceId, cityId and countyId. A cityId or countyId of 0 selects the
     * All row of that list; a provinceId of 0 selects the all-country row when it is shown.
     * locationBean, when not null and found in the tree, adds a first row for that place, listing
     * its districts only when isHaveChildCountry is true. isShowAllProvince adds the all-country
     * row, and isShowCounties turns on the third column.
     */
    public void show(final View parent, final ClientLocation locationBean, final boolean isHaveChildCountry, final boolean isShowAllProvince,
                     final boolean isShowCounties, final int provinceId, final int cityId, final int countyId) {
        // Stored before loading because the dismiss listener and dismiss() pass it to
        // setDismissState.
        mParentView = parent;
        this.isShowCounties = isShowCounties;
        this.isShowAllProvince = isShowAllProvince;

        // Comparing with the last chosen ids lets a reopen for the same place reuse the built
        // lists; any difference clears the selection and the rows and starts a new request.
        if (mLastProvinceId != provinceId || mLastCityId != cityId || mLastCountyId != countyId) {
            mCurrentProvinceIndex = -1;
            mCurrentCityIndex = -1;
            mCurrentCountyIndex = -1;

            // The adapters are null until the first load's onStart has run.
            if (mProvinceCommonRcvAdapter != null) {
                mProvinceCommonRcvAdapter.clearDatas();
            }
            if (mCityCommonRcvAdapter != null) {
                mCityCommonRcvAdapter.clearDatas();
            }
            if (mCountyCommonRcvAdapter != null) {
                mCountyCommonRcvAdapter.clearDatas();
            }

            Account loginAccount = AccountManager.getInstance().getLoginAccount();
            // A new ControllerUtils is needed after a dismissal, since onDismiss sets the field to
            // null.
            if (mControllerUtils == null) {
                mControllerUtils = new ControllerUtils();
            }
            mControllerUtils.registController(ProvinceController.getInstance().getChinaProvinces(loginAccount,
                    new Listener<LinkedList<ProvinceBean>>() {
                        @Override
                        public void onStart(Controller controller) {
                            // onStart swaps in fresh empty adapters, so rows from an earlier load
                            // never mix with the new ones.
                            mLoadingView.setLoading(true);

                            mProvinceCommonRcvAdapter = new ProvinceCommonRcvAdapter(null);
                            mItemsRecyclerView1.setAdapter(mProvinceCommonRcvAdapter);
                            mCityCommonRcvAdapter = new CityCommonRcvAdapter(null);
                            mItemsRecyclerView2.setAdapter(mCityCommonRcvAdapter);
                            mCountyCommonRcvAdapter = new CountyCommonRcvAdapter(null);
                            mItemsRecyclerView3.setAdapter(mCountyCommonRcvAdapter);
                        }

                        @Override
                        public void onNext(Controller controller, LinkedList<ProvinceBean> provinceBeans) {
                            // Kept for findProvinceBean and onClickDataItem; the location row is
                            // looked up here before any province row is built.
                            mAllProvinceData = provinceBeans;
                            // Reset for each load; it becomes true only when both the located
                            // province and the located city are found in the tree.
                            isShowLocationItem = false;
                            if (locationBean != null) {
                                ProvinceBean inProvince = findProvinceBean(locationBean.getProvinceId());
                                CityBean incity = findCityBean(inProvince, locationBean.getCityId());
                                // If either id of the location is missing from the tree, no
                                // location row is added and addAllProvince is told there is none.
                                if (inProvince != null && incity != null) {
                                    boolean isCharteredCity = isCharteredCity(inProvince);
                                    // Builds the location row; when the requested ids point at the
                                    // located place, it sets mCurrentProvinceIndex to 0 and
                                    // mCurrentCityIndex to a position among that row's children.
                                    Location currentLocationItem = addCurrentLocation(inProvince, incity, isCharteredCity, isHaveChildCountry, provinceId, cityId, countyId);
                                    // Queued on the main thread before any province row, so the
                                    // location row ends up at position 0.
                                    addProvinceToList(currentLocationItem);
                                    isShowLocationItem = true;
                                }

                                // Both indexes set means the location row itself is the
                                // preselection, and its children are shown once it has been added.
                                // Otherwise any partial index left by addCurrentLocation is
                                // dropped, so that addAllProvince searches the provinces instead.
                                if (mCurrentProvinceIndex >= 0 && mCurrentCityIndex >= 0) {
                                    // Queued after addProvinceToList's runnable for the location
                                    // row, which is what getItem expects to find at
                                    // mCurrentProvinceIndex, always 0 here.
                                    MainThreadExecutor.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            Location provinceData = mProvinceCommonRcvAdapter.getItem(mCurrentProvinceIndex);
                                            List<Location> cityDatas = provinceData.items;
                                            if (cityDatas != null && !cityDatas.isEmpty()) {
                                                mCityCommonRcvAdapter.setData(cityDatas);
                                                mItemsRecyclerView2.setVisibility(View.VISIBLE);
                                                setFirstListViewFullScreen(false);
                                            } else {
                                                mItemsRecyclerView2.setVisibility(View.GONE);
                                                setFirstListViewFullScreen(true);
                                            }

                                            // Posted to the views so the scrolls run after the new
                                            // data has been laid out; the first column scrolls to
                                            // 0 because the location row is first.
                                            mItemsRecyclerView1.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mItemsRecyclerView1.scrollToPosition(0);
                                                }
                                            });
                                            mItemsRecyclerView2.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mItemsRecyclerView2.scrollToPosition(mCurrentCityIndex);
                                                }
                                            });

                                            // The location row's children are already its
                                            // districts, shown in the second column, so the third
                                            // column stays hidden.
                                            mItemsRecyclerView3.setVisibility(View.GONE);
                                            setSecondListViewFullScreen(true);
                                        }
                                    });

                                } else {
                                    mCurrentProvinceIndex = -1;
                                    mCurrentCityIndex = -1;
                                    mCurrentCountyIndex = -1;
                                }
                            }
                            // isHaveClientLocation is true only when the location row was added,
                            // and the position offsets in addAllProvince depend on it.
                            addAllProvince(controller, mAllProvinceData, isShowLocationItem, isShowAllProvince,
                                    isShowCounties, provinceId, cityId, countyId);
                        }

                        @Override
                        public void onComplete(Controller controller) {
                            mLoadingView.setLoading(false);
                        }
                    }));
        }

        // The anchor shows its open look whether or not a reload was started.
        setShowState(parent);

        // An exception from showing the popup is printed and not rethrown.
        try {
            mPopupWindow.showAsDropDown(parent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search of the loaded tree by id; returns null when no province matches, which makes
     * show() skip the location row.
     */
    private ProvinceBean findProvinceBean(int provinceId) {
        for (ProvinceBean provinceBean1 : mAllProvinceData) {
            if (provinceBean1.getProvinceId() == provinceId) {
                return provinceBean1;
            }
        }
        return null;
    }

    /**
     * Returns null for a null province or an unknown city id, so show() can pass
     * findProvinceBean's result straight in.
     */
    private CityBean findCityBean(ProvinceBean province, int cityId) {
        if (province == null) {
            return null;
        }
        List<CityBean> cities = province.getCities();
        for (CityBean city : cities) {
            if (city.getCityId() == cityId) {
                return city;
            }
        }

        return null;
    }

    /**
     * Decides whether a province is shown as a single-level municipality, whose cities are listed
     * without districts. The result is true only when the province has cities and every city has
     * exactly one district, which is null or has an id of 0 or below. Example: two cities, each
     * with one district of id 0, give true. If any city has two districts, none, or a single
     * district with id 7, the result is false.
     */
    private boolean isCharteredCity(ProvinceBean provinceBean1) {
        boolean isCharteredCity = false;
        if (provinceBean1.hasCities()) {
            isCharteredCity = true;
            List<CityBean> citys = provinceBean1.getCities();
            for (CityBean city : citys) {
                if (city.hasDistricts()
                        && city.getDistrictCount() == 1) { // 没有区和县的判断有区的计数为1，且ID小于等于0
                    DistrictBean counntyBean1 = city.getDistrict(0);
                    if (counntyBean1 != null && counntyBean1.getDistrictId() > 0) {
                        isCharteredCity = false;
                    }
                } else {
                    isCharteredCity = false;
                }
            }
        }
        return isCharteredCity;
    }

    /**
     * Builds the province rows on a worker thread, queueing each for the main thread, and finally
     * chooses which columns to show for the preselection. isHaveClientLocation and
     * isShowAllProvince shift province positions: with both present, the province at list index i
     * sits at adapter position i + 2, so index 3 becomes position 5.
     */
    private void addAllProvince(final Controller controller,
                                final List<ProvinceBean> provinces,
                                final boolean isHaveClientLocation,
                                final boolean isShowAllProvince,
                                final boolean isShowCounties,
                                final int provinceId, final int cityId, final int countryId) {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Preselection by id happens here only if the location row did not already set an
                // index.
                boolean needSelectDefault = true;
                if (mCurrentProvinceIndex >= 0
                        || mCurrentCityIndex >= 0
                        || mCurrentCountyIndex >= 0) {
                    needSelectDefault = false;
                }

                // The all-country row has no children and all positions at -1, so tapping it
                // reports a null province, city and district.
                if (isShowAllProvince) {
                    Location location = new Location();
                    location.name = PetStringUtil.getString(R.string.all_over_the_country);
                    location.provincePosition = -1;
                    location.cityPosition = -1;
                    location.countyPosition = -1;

                    // provinceId 0 selects the all-country row, which sits at position 1 after a
                    // location row and at 0 otherwise.
                    if (needSelectDefault && provinceId == 0) {
                        mCurrentProvinceIndex = 0;
                        if (isHaveClientLocation) {
                            mCurrentProvinceIndex++;
                        }
                        needSelectDefault = false;
                    }
                    addProvinceToList(location);

                    LogUtils.d("demo", "添加省->全国");
                }

                int size = provinces.size();
                for (int i = 0; i < size; i++) {
                    // Stops building when the request reports cancellation; rows already queued
                    // stay in the adapter.
                    if (controller.isCancel()) {
                        return;
                    }

                    ProvinceBean provinceBean = provinces.get(i);
                    if (needSelectDefault) {
                        // Without the all-country row, provinceId 0 selects position 0: the
                        // location row if one was added, otherwise the first province.
                        if (provinceId == 0) {
                            mCurrentProvinceIndex = 0;
                        }
                        // A matching id is shifted past the leading rows; for example, a match at
                        // i = 2 with only the location row present gives position 3.
                        if (provinceBean.getProvinceId() == provinceId) {
                            mCurrentProvinceIndex = i;
                            if (isHaveClientLocation) {
                                mCurrentProvinceIndex++;
                            }
                            if (isShowAllProvince) {
                                mCurrentProvinceIndex++;
                            }
                        }
                    }

                    Location provinceItem;
                    // Municipality-style provinces get one level of children; other provinces get
                    // cities and, when isShowCounties is true, the cities' districts.
                    if (isCharteredCity(provinceBean)) { // 添加直辖市
                        provinceItem = addCharteredCity(provinceBean, i, cityId, needSelectDefault);
                    } else {
                        provinceItem = addGeneralProvince(provinceBean, i, isShowCounties, cityId, countryId, needSelectDefault);
                    }
                    // Rows reach the adapter in list order, after any leading rows already queued.
                    addProvinceToList(provinceItem);
                }

                // Only a preselection made in this method is turned into visible columns here; the
                // location-row case was handled in show().
                if (needSelectDefault) {
                    if (mCurrentProvinceIndex >= 0
                            && mCurrentCityIndex < 0
                            && mCurrentCountyIndex < 0) {
                        // Province-only selection: no children are shown, so the first two columns
                        // take full width and the lower columns are hidden.
                        MainThreadExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                mProvinceCommonRcvAdapter.notifyDataSetChanged();
                                mItemsRecyclerView1.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mItemsRecyclerView1.scrollToPosition(mCurrentProvinceIndex);
                                    }
                                });
                                mItemsRecyclerView2.setVisibility(View.GONE);
                                mItemsRecyclerView3.setVisibility(View.GONE);
                                setFirstListViewFullScreen(true);
                                setSecondListViewFullScreen(true);
                            }
                        });

                    } else if (mCurrentProvinceIndex >= 0
                            && mCurrentCityIndex >= 0
                            && mCurrentCountyIndex < 0) {
                        // Province and city selected: shows the selected province's children in
                        // the second column and scrolls both columns to the selection, while the
                        // third column stays hidden.
                        MainThreadExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                Location province = mProvinceCommonRcvAdapter.getItem(mCurrentProvinceIndex);
                                List<Location> cityDatas = province.items;
                                if (cityDatas != null && !cityDatas.isEmpty()) {
                                    mCityCommonRcvAdapter.setData(cityDatas);
                                    mItemsRecyclerView2.setVisibility(View.VISIBLE);
                                    setFirstListViewFullScreen(false);
                                } else {
                                    mItemsRecyclerView2.setVisibility(View.GONE);
                                    setFirstListViewFullScreen(true);
                                }

                                mItemsRecyclerView1.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mItemsRecyclerView1.scrollToPosition(mCurrentProvinceIndex);
                                    }
                                });
                                mItemsRecyclerView2.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mItemsRecyclerView2.scrollToPosition(mCurrentCityIndex);
                                    }
                                });

                                mItemsRecyclerView3.setVisibility(View.GONE);
                                setSecondListViewFullScreen(true);
                            }
                        });

                    } else if (mCurrentProvinceIndex >= 0
                            && mCurrentCityIndex >= 0
                            && mCurrentCountyIndex >= 0) {
                        // All three levels selected: fills the second and third columns from the
                        // selected rows and scrolls each column to its selection.
                        MainThreadExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                Location province = mProvinceCommonRcvAdapter.getItem(mCurrentProvinceIndex);
                                List<Location> cityDatas = province.items;
                                if (cityDatas != null && !cityDatas.isEmpty()) {
                                    mCityCommonRcvAdapter.setData(cityDatas);
                                    mItemsRecyclerView2.setVisibility(View.VISIBLE);
                                    setFirstListViewFullScreen(false);
                                } else {
                                    mItemsRecyclerView2.setVisibility(View.GONE);
                                    setFirstListViewFullScreen(true);
                                }

                                if (cityDatas != null && !cityDatas.isEmpty()) {
                                    // mCurrentCityIndex counts the leading All row, which matches
                                    // the positions in province.items, since that list also starts
                                    // with All.
                                    Location city = cityDatas.get(mCurrentCityIndex);
                                    List<Location> countyDatas = city.items;
                                    if (countyDatas != null && !countyDatas.isEmpty()) {
                                        mCountyCommonRcvAdapter.setData(countyDatas);
                                        mItemsRecyclerView3.setVisibility(View.VISIBLE);
                                        setSecondListViewFullScreen(false);
                                    } else {
                                        mItemsRecyclerView3.setVisibility(View.GONE);
                                        setSecondListViewFullScreen(true);
                                    }

                                    mItemsRecyclerView1.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mItemsRecyclerView1.scrollToPosition(mCurrentProvinceIndex);
                                        }
                                    });
                                    mItemsRecyclerView2.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mItemsRecyclerView2.scrollToPosition(mCurrentCityIndex);
                                        }
                                    });
                                    mItemsRecyclerView3.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mItemsRecyclerView3.scrollToPosition(mCurrentCountyIndex);
                                        }
                                    });
                                }
                            }
                        });

                    } else {
                        // Any other combination, such as a city or district index without a
                        // province, is discarded so that the default view below is used.
                        mCurrentProvinceIndex = -1;
                        mCurrentCityIndex = -1;
                        mCurrentCountyIndex = -1;
                    }
                }

                // With nothing selected, the second column shows position 0's children and the
                // third column shows the children of that list's first entry, if it has any; no
                // row is highlighted. The city and county clicks then treat a missing index as 0.
                if (mCurrentProvinceIndex < 0
                        && mCurrentCityIndex < 0
                        && mCurrentCountyIndex < 0) {
                    MainThreadExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Position 0 is the location row, the all-country row or the first
                            // province, depending on which leading rows were added.
                            Location province = mProvinceCommonRcvAdapter.getItem(0);
                            List<Location> cityDatas = province.items;
                            if (cityDatas != null && !cityDatas.isEmpty()) {
                                mCityCommonRcvAdapter.setData(cityDatas);
                                mItemsRecyclerView2.setVisibility(View.VISIBLE);
                                setFirstListViewFullScreen(false);
                            } else {
                                mItemsRecyclerView2.setVisibility(View.GONE);
                                setFirstListViewFullScreen(true);
                            }

                            if (cityDatas != null && !cityDatas.isEmpty()) {
                                Location city = cityDatas.get(0);
                                List<Location> countyDatas = city.items;
                                if (countyDatas != null && !countyDatas.isEmpty()) {
                                    mCountyCommonRcvAdapter.setData(countyDatas);
                                    mItemsRecyclerView3.setVisibility(View.VISIBLE);
                                    setSecondListViewFullScreen(false);
                                } else {
                                    mItemsRecyclerView3.setVisibility(View.GONE);
                                    setSecondListViewFullScreen(true);
                                }

                                mItemsRecyclerView1.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mItemsRecyclerView1.scrollToPosition(0);
                                    }
                                });
                                mItemsRecyclerView2.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mItemsRecyclerView2.scrollToPosition(0);
                                    }
                                });
                                mItemsRecyclerView3.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mItemsRecyclerView3.scrollToPosition(0);
                                    }
                                });
                            }
                        }
                    });

                } else {
                    // This step applies only when the all-country row is enabled. The first column
                    // is widened when the selection is that row (position 1 after a location row,
                    // else 0) or the location row with its first child selected.
                    MainThreadExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (isShowAllProvince) {
                                if ((isHaveClientLocation
                                        && mCurrentProvinceIndex == 0 && mCurrentCityIndex == 0 && mCurrentCountyIndex <= 0)
                                        || (isHaveClientLocation
                                        && mCurrentProvinceIndex == 1 && mCurrentCityIndex <= 0 && mCurrentCountyIndex <= 0)
                                        || (!isHaveClientLocation
                                        && mCurrentProvinceIndex == 0 && mCurrentCityIndex <= 0 && mCurrentCountyIndex <= 0)) {
                                    setFirstListViewFullScreen(true);
                                }
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Null items are skipped; other items are appended on the main thread, so rows appear in the
     * order they were queued.
     */
    private void addProvinceToList(final Location item) {
        if (item == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mProvinceCommonRcvAdapter.addData(item);
            }
        });
    }

    /**
     * Builds the row for a municipality-style province: an All child with city position -1, then
     * one leaf child per city with no districts. A province without cities becomes a leaf row
     * carrying only its province position. While preselecting, a matching cityId sets
     * mCurrentCityIndex to j + 1; the third city (j = 2) gives 3.
     */
    private Location addCharteredCity(ProvinceBean provinceBean, int provincePosition, int cityId, boolean needSelectDefault) {
        Location province = new Location();
        province.name = provinceBean.getNameByLanguage();
        province.items = new ArrayList<>();
        LogUtils.d("demo", "添加直辖市->" + province.name);

        if (provinceBean.hasCities()) { // 参加子分类，则应该无区县
            Location city = new Location();
            // Tapping this All row carries only the province position, so onClickDataItem reports
            // the province with a null city.
            city.name = PetStringUtil.getString(R.string.all);
            city.provincePosition = provincePosition;
            city.cityPosition = -1;
            city.countyPosition = -1;
            province.items.add(city);

            LogUtils.d("demo", "添加直辖市的区->全部");
            for (int j = 0; j < provinceBean.getCityCount(); j++) {
                CityBean cityBean = provinceBean.getCity(j);
                Location cityItem = new Location();
                cityItem.name = cityBean.getNameByLanguage();
                cityItem.provincePosition = provincePosition;
                cityItem.cityPosition = j;
                cityItem.countyPosition = -1;
                province.items.add(cityItem);

                if (needSelectDefault) {
                    if (cityId == 0) {
                        mCurrentCityIndex = 0;
                    }
                    if (cityBean.getCityId() == cityId) {
                        mCurrentCityIndex = j + 1;
                    }
                }
                LogUtils.d("demo", "添加直辖市的区->" + cityItem.name);
            }
        } else {
            // Without children this row is a leaf, so it needs its own positions for
            // onClickDataItem.
            province.provincePosition = provincePosition;
            province.cityPosition = -1;
            province.countyPosition = -1;
        }
        return province;
    }

    /**
     * Builds a general province row whose first child is an All row. In two-level mode each city
     * child is a leaf carrying its positions; in three-level mode it holds the districts instead.
     * While preselecting, a matching cityId sets mCurrentCityIndex to j + 1 and a matching
     * district id sets mCurrentCountyIndex to k + 1, both counting the All row.
     */
    private Location addGeneralProvince(ProvinceBean provinceBean, int provincePosition, boolean isShowCounties, int cityId, int countryId, boolean needSelectDefault) {
        Location province = new Location();
        province.name = provinceBean.getNameByLanguage();
        province.items = new ArrayList<>();
        LogUtils.d("demo", "添加省->" + province.name);

        if (provinceBean.hasCities()) {
            Location city = new Location();
            city.name = PetStringUtil.getString(R.string.all);
            city.provincePosition = provincePosition;
            city.cityPosition = -1;
            city.countyPosition = -1;
            province.items.add(city);
            LogUtils.d("demo", "添加省的市->全部");

            for (int j = 0; j < provinceBean.getCityCount(); j++) {
                if (isShowCounties) {
                    CityBean cityBean = provinceBean.getCity(j);
                    Location cityItem = new Location();
                    cityItem.name = cityBean.getNameByLanguage();
                    // In three-level mode each city row always gets a child list starting with its
                    // All row, so tapping it opens the third column instead of reporting a choice;
                    // its own positions stay at -1.
                    cityItem.items = new ArrayList<>();
                    province.items.add(cityItem);
                    LogUtils.d("demo", "添加省的市->" + cityItem.name);

                    if (needSelectDefault) {
                        if (cityId == 0) {
                            mCurrentCityIndex = 0;
                        }
                        if (cityBean.getCityId() == cityId) {
                            mCurrentCityIndex = j + 1;
                        }
                    }

                    // The All row of a city reports the province and city with a null district.
                    Location countyItem = new Location();
                    countyItem.name = PetStringUtil.getString(R.string.all);
                    countyItem.provincePosition = provincePosition;
                    countyItem.cityPosition = j;
                    countyItem.countyPosition = -1;
                    cityItem.items.add(countyItem);
                    LogUtils.d("demo", "添加市的区->全部");

                    // Null districts get no row, but k still counts them, so countyPosition
                    // indexes the bean's own district list.
                    for (int k = 0; k < cityBean.getDistrictCount(); k++) {
                        DistrictBean countryBean = cityBean.getDistrict(k);
                        if (countryBean != null) {
                            countyItem = new Location();
                            countyItem.name = countryBean.getNameByLanguage();
                            countyItem.provincePosition = provincePosition;
                            countyItem.cityPosition = j;
                            countyItem.countyPosition = k;
                            cityItem.items.add(countyItem);
                            LogUtils.d("demo", "添加市的区->" + countyItem.name);

                            if (needSelectDefault) {
                                // countryId 0 selects the All row; like the city search, this
                                // district search runs over every city of every province while
                                // preselecting.
                                if (countryId == 0) {
                                    mCurrentCountyIndex = 0;
                                }
                                if (countryBean.getDistrictId() == countryId) {
                                    mCurrentCountyIndex = k + 1;
                                }
                            }
                        }
                    }
                } else {
                    // Two-level mode: the city row is a leaf carrying its province and city
                    // positions.
                    CityBean cityBean = provinceBean.getCity(j);
                    Location cityItem = new Location();
                    cityItem.name = cityBean.getNameByLanguage();
                    cityItem.provincePosition = provincePosition;
                    cityItem.cityPosition = j;
                    cityItem.countyPosition = -1;
                    province.items.add(cityItem);
                    LogUtils.d("demo", "添加省的市->" + cityItem.name);

                    if (needSelectDefault) {
                        if (cityId == 0) {
                            mCurrentCityIndex = 0;
                        }
                        if (cityBean.getCityId() == cityId) {
                            mCurrentCityIndex = j + 1;
                        }
                    }
                }
            }
        } else {
            // A province without cities is a leaf row that reports just that province.
            province.provincePosition = provincePosition;
            province.cityPosition = -1;
            province.countyPosition = -1;
        }
        return province;
    }

    /**
     * Builds the location row and marks it selected when the requested ids point at the located
     * place; a negative provinceId selects it regardless. For a municipality-style province only
     * the province id has to match; otherwise both the province id and the city id must match. The
     * builders it calls set mCurrentCityIndex, which show() checks together with this province
     * index.
     */
    private Location addCurrentLocation(ProvinceBean province, CityBean city, boolean isCharteredCity, boolean isHaveChildCountry, int provinceId, int cityId, int countryId) {
        if (provinceId < 0) {
            mCurrentProvinceIndex = 0;
        }

        Location previewCityItem;
        if (isCharteredCity) {
            if (province.getProvinceId() == provinceId) {
                mCurrentProvinceIndex = 0;
            }
            previewCityItem = addCharteredCityLocation(province, true, cityId);
        } else {
            if (province.getProvinceId() == provinceId
                    && city.getCityId() == cityId) {
                mCurrentProvinceIndex = 0;
            }
            previewCityItem = addGeneralCityLocation(province, city, isHaveChildCountry, countryId);
        }

        return previewCityItem;
    }

    /**
     * Row for a located city in a general province. With isHaveChildCountry and districts, its
     * children are an All row and one row per district, shown in the second column. A matching
     * district therefore sets mCurrentCityIndex, not the county index, to k + 1. Otherwise the row
     * is a leaf for that city.
     */
    private Location addGeneralCityLocation(ProvinceBean province, CityBean city, boolean isHaveChildCountry, int countryId) {
        // These bean positions are used by onClickDataItem as indexes into mAllProvinceData and
        // the province's cities, so they must agree with those list positions.
        int proviceIndexPosition = province.getProvincePosition();
        int cityIndexPosition = city.getCityPosition();
        Location currentCity = new Location();
        currentCity.name = city.getNameByLanguage();
        currentCity.items = new ArrayList<>();
        LogUtils.d("demo", "添加定位市->" + currentCity.name);

        // Index 0 selects the All child. When the row has no children, it only serves as the
        // signal, checked in show(), that the location row is the selection.
        if (!isHaveChildCountry || countryId == 0) {
            mCurrentCityIndex = 0;
        }
        if (isHaveChildCountry && city.hasDistricts()) {
            Location preCountryItem = new Location();
            preCountryItem.name = PetStringUtil.getString(R.string.all);
            preCountryItem.provincePosition = proviceIndexPosition;
            preCountryItem.cityPosition = cityIndexPosition;
            preCountryItem.countyPosition = -1;
            currentCity.items.add(preCountryItem);
            LogUtils.d("demo", "添加定位市的区->全部");

            for (int k = 0; k < city.getDistrictCount(); k++) {
                DistrictBean preCountry = city.getDistrict(k);
                if (preCountry != null) {
                    Location countryItem = new Location();
                    countryItem.name = preCountry.getNameByLanguage();
                    countryItem.provincePosition = proviceIndexPosition;
                    countryItem.cityPosition = cityIndexPosition;
                    countryItem.countyPosition = k;
                    currentCity.items.add(countryItem);
                    LogUtils.d("demo", "添加定位市的区->" + countryItem.name);

                    if (preCountry.getDistrictId() == countryId) {
                        mCurrentCityIndex = k + 1;
                    }
                }
            }
        } else {
            currentCity.provincePosition = proviceIndexPosition;
            currentCity.cityPosition = cityIndexPosition;
            currentCity.countyPosition = -1;
        }
        return currentCity;
    }

    /**
     * Location row for a municipality-style province: its children are All plus every city of the
     * province, and a matching cityId sets mCurrentCityIndex to m + 1. addCurrentLocation passes
     * isHaveChild as true, so the leaf branch is taken only when the province has no cities.
     */
    private Location addCharteredCityLocation(ProvinceBean province, boolean isHaveChild, int cityId) {
        int provinceIndexPosition = province.getProvincePosition();
        Location currentPreviewCityItem = new Location();
        currentPreviewCityItem.name = province.getNameByLanguage();
        currentPreviewCityItem.items = new ArrayList<>();
        LogUtils.d("demo", "添加定位直辖市->" + currentPreviewCityItem.name);

        if (!isHaveChild || cityId == 0) {
            mCurrentCityIndex = 0;
        }
        if (isHaveChild && province.hasCities()) {
            Location preCityItem = new Location();
            preCityItem.name = PetStringUtil.getString(R.string.all);
            preCityItem.provincePosition = provinceIndexPosition;
            preCityItem.cityPosition = -1;
            preCityItem.countyPosition = -1;
            currentPreviewCityItem.items.add(preCityItem);

            LogUtils.d("demo", "添加定位直辖市的区->全部");
            for (int m = 0; m < province.getCityCount(); m++) {
                CityBean city = province.getCity(m);
                preCityItem = new Location();
                preCityItem.name = city.getNameByLanguage();
                preCityItem.provincePosition = provinceIndexPosition;
                preCityItem.cityPosition = m;
                preCityItem.countyPosition = -1;
                currentPreviewCityItem.items.add(preCityItem);
                LogUtils.d("demo", "添加定位直辖市的区->" + preCityItem.name);

                if (city.getCityId() == cityId) {
                    mCurrentCityIndex = m + 1;
                }
            }
        } else {
            currentPreviewCityItem.provincePosition = provinceIndexPosition;
            currentPreviewCityItem.cityPosition = -1;
            currentPreviewCityItem.countyPosition = -1;
        }

        return currentPreviewCityItem;
    }

    /**
     * Closes the popup if it is showing; the anchor is reset here and again by the dismiss
     * listener. Exceptions are printed, not rethrown.
     */
    public void dismiss() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                setDismissState(mParentView);
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the anchor its open look: the red_point_up drawable on the right and the open text
     * colour.
     */
    private void setShowState(View v) {
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.red_point_up);
        // setCompoundDrawables needs explicit bounds, so the drawable's minimum size is used.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        TextView textView = (TextView) v;
        textView.setCompoundDrawables(null, null, drawable, null);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.f2473d));
    }

    /**
     * Restores the anchor's closed look with the gray_point_down drawable and the closed text
     * colour.
     */
    private void setDismissState(View v) {
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.gray_point_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        TextView textView = (TextView) v;
        textView.setCompoundDrawables(null, null, drawable, null);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.c666666));
    }

    /**
     * Turns a tapped leaf row back into beans using its positions. A position of -1 yields a null
     * bean and id 0 for that level and every level below it, since each lookup needs its parent.
     * Example: the All row of the province at position 4 gives that province, a null city and a
     * null district, and stores (that province's id, 0, 0). The ids are kept for show()'s reuse
     * check, then the listener is called and the popup closed.
     */
    private void onClickDataItem(Location item) {
        ProvinceBean province = null;
        CityBean city = null;
        DistrictBean country = null;
        if (item.provincePosition >= 0) {
            // Positions index mAllProvinceData directly, so the rows must come from the currently
            // loaded data.
            province = mAllProvinceData.get(item.provincePosition);
            mLastProvinceId = province != null ? province.getProvinceId() : 0;
        } else {
            mLastProvinceId = 0;
        }
        if (province != null && item.cityPosition >= 0) {
            city = province.getCity(item.cityPosition);
            mLastCityId = city != null ? city.getCityId() : 0;
        } else {
            mLastCityId = 0;
        }
        if (province != null && city != null && item.countyPosition >= 0) {
            country = city.getDistrict(item.countyPosition);
            mLastCountyId = country != null ? country.getDistrictId() : 0;
        } else {
            mLastCountyId = 0;
        }
        if (mOnChoiceLocationWindowListener != null) {
            mOnChoiceLocationWindowListener.onChoice(this, province, city, country);
        }
        // Dismissal comes last, so the listener runs while the popup is still showing.
        dismiss();
    }

    /**
     * Gives the second column full width, or narrows it to 80 dp when the third column is shown;
     * LinearLayout.LayoutParams assumes the list sits in a LinearLayout.
     */
    private void setSecondListViewFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            mItemsRecyclerView2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        } else {
            mItemsRecyclerView2.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.dp2px(BaseApplication.app, 80), LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Same switch for the first column: full width when it is the only column shown, 80 dp when
     * the second column is visible.
     */
    private void setFirstListViewFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            mItemsRecyclerView1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        } else {
            mItemsRecyclerView1.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.dp2px(BaseApplication.app, 80), LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * One row in any of the three columns. items holds the rows shown in the next column when this
     * row is selected; a null or empty list makes the row a leaf that reports a choice when
     * tapped. The positions index mAllProvinceData, the province's city list and the city's
     * district list, with -1 meaning not chosen at that level. Only leaf rows have their positions
     * read.
     */
    private static class Location {
        public String name;
        public List<Location> items;

        public int provincePosition = -1;
        public int cityPosition = -1;
        public int countyPosition = -1;
    }

    /**
     * First-column adapter; its positions are the ones mCurrentProvinceIndex refers to, including
     * the location and all-country rows.
     */
    private class ProvinceCommonRcvAdapter extends CommonRcvAdapter<Location> {

        protected ProvinceCommonRcvAdapter(List<Location> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<Location> onCreateItem(int viewType) {
            return new AdapterItem<Location>() {
                private TextView text;
                private ImageView locationIcon;
                private ImageView chooseIcon;

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    text = (TextView) root.findViewById(android.support.v4.R.id.text);
                    locationIcon = (ImageView) root.findViewById(R.id.location_icon);
                    chooseIcon = (ImageView) root.findViewById(R.id.choose_icon);
                }

                @Override
                public void onUpdateViews(Location data, int position) {
                    super.onUpdateViews(data, position);
                    text.setText(data.name);

                    // Highlights the row whose position equals mCurrentProvinceIndex; rows are
                    // redrawn through notifyDataSetChanged after the index changes.
                    if (mCurrentProvinceIndex == position) {
                        text.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
                        root.setBackgroundColor(isShowCounties ? ContextCompat.getColor(BaseApplication.app, R.color.f9f9f9) : ContextCompat.getColor(BaseApplication.app, R.color.ccffffff));
                    } else {
                        text.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
                        root.setBackgroundColor(isShowCounties ? ContextCompat.getColor(BaseApplication.app, R.color.f4f4f4) : ContextCompat.getColor(BaseApplication.app, R.color.f9f9f9));
                    }

                    // The location icon marks position 0 only while a location row was added for
                    // the current load.
                    locationIcon.setVisibility(isShowLocationItem && position == 0 ? View.VISIBLE : View.GONE);
                    // The tick appears only on a selected leaf row, and only when the all-country
                    // row is enabled.
                    if (mCurrentProvinceIndex == position && isShowAllProvince && (data.items == null || data.items.isEmpty())) {
                        chooseIcon.setVisibility(View.VISIBLE);
                    } else {
                        chooseIcon.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onClickItem(Location data, int position) {
                    // Tapping a province clears the lower selections; a row with children opens
                    // them in the second column, and a row without children is chosen at once.
                    mCurrentProvinceIndex = position;
                    mCurrentCityIndex = -1;
                    mCurrentCountyIndex = -1;
                    mProvinceCommonRcvAdapter.notifyDataSetChanged();

                    setSecondListViewFullScreen(true);
                    if (data.items != null && !data.items.isEmpty()) {
                        mCityCommonRcvAdapter.setData(data.items);
                        mItemsRecyclerView2.setVisibility(View.VISIBLE);
                        setFirstListViewFullScreen(false);
                    } else {
                        setFirstListViewFullScreen(true);
                        mItemsRecyclerView2.setVisibility(View.GONE);
                        onClickDataItem(data);
                    }
                }

                @Override
                public void onLongClickItem(Location data, int position) {
                }

                @Override
                public int getLayoutResId() {
                    return R.layout.choice_location_window_province_item;
                }
            };
        }

    }

    /**
     * Second-column adapter; it shows the children of the selected first-column row, which are
     * districts when that row is the location row.
     */
    private class CityCommonRcvAdapter extends CommonRcvAdapter<Location> {

        protected CityCommonRcvAdapter(List<Location> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<Location> onCreateItem(int viewType) {
            return new AdapterItem<Location>() {
                private TextView text;
                private ImageView chooseIcon;

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    text = (TextView) root.findViewById(android.support.v4.R.id.text);
                    chooseIcon = (ImageView) root.findViewById(R.id.choose_icon);
                }

                @Override
                public void onUpdateViews(Location data, int position) {
                    super.onUpdateViews(data, position);
                    text.setText(data.name);

                    // The tick is shown only when the selected row is a leaf, since a row with
                    // children opens the third column instead.
                    if (mCurrentCityIndex == position) {
                        text.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
                        root.setBackgroundColor(isShowCounties ? ContextCompat.getColor(BaseApplication.app, R.color.ccffffff) : ContextCompat.getColor(BaseApplication.app, R.color.white));

                        chooseIcon.setVisibility((data.items == null || data.items.isEmpty()) ? View.VISIBLE : View.GONE);
                    } else {
                        text.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
                        root.setBackgroundColor(isShowCounties ? ContextCompat.getColor(BaseApplication.app, R.color.f9f9f9) : ContextCompat.getColor(BaseApplication.app, R.color.white));

                        chooseIcon.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onClickItem(Location data, int position) {
                    // If nothing is selected in the first column, the second column holds the
                    // default children of position 0, so that row becomes the selected one.
                    if (mCurrentProvinceIndex == -1) {
                        mCurrentProvinceIndex = 0;
                    }
                    mCurrentCityIndex = position;
                    mCurrentCountyIndex = -1;
                    mProvinceCommonRcvAdapter.notifyDataSetChanged();
                    mCityCommonRcvAdapter.notifyDataSetChanged();

                    // Rows with children fill the third column; leaf rows report the choice.
                    if (data.items != null && !data.items.isEmpty()) {
                        mCountyCommonRcvAdapter.setData(data.items);
                        mItemsRecyclerView3.setVisibility(View.VISIBLE);
                        setSecondListViewFullScreen(false);
                    } else {
                        mItemsRecyclerView3.setVisibility(View.GONE);
                        setSecondListViewFullScreen(true);
                        onClickDataItem(data);
                    }
                }

                @Override
                public void onLongClickItem(Location data, int position) {
                }

                @Override
                public int getLayoutResId() {
                    return R.layout.choice_location_window_city_item;
                }
            };
        }

    }

    /**
     * Third-column adapter; its rows have no children, so each tap reports a choice.
     */
    private class CountyCommonRcvAdapter extends CommonRcvAdapter<Location> {

        protected CountyCommonRcvAdapter(List<Location> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<Location> onCreateItem(int viewType) {
            return new AdapterItem<Location>() {
                private TextView text;
                private ImageView chooseIcon;

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    text = (TextView) root.findViewById(android.support.v4.R.id.text);
                    chooseIcon = (ImageView) root.findViewById(R.id.choose_icon);
                }

                @Override
                public void onUpdateViews(Location data, int position) {
                    super.onUpdateViews(data, position);
                    text.setText(data.name);

                    if (mCurrentCountyIndex == position) {
                        text.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
                        chooseIcon.setVisibility(View.VISIBLE);
                    } else {
                        text.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
                        chooseIcon.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onClickItem(Location data, int position) {
                    // Missing indexes fall back to 0, matching the default view in addAllProvince,
                    // which fills the lower columns from position 0 of each list.
                    if (mCurrentProvinceIndex == -1) {
                        mCurrentProvinceIndex = 0;
                    }
                    if (mCurrentCityIndex == -1) {
                        mCurrentCityIndex = 0;
                    }

                    mCurrentCountyIndex = position;
                    mProvinceCommonRcvAdapter.notifyDataSetChanged();
                    mCityCommonRcvAdapter.notifyDataSetChanged();
                    mCountyCommonRcvAdapter.notifyDataSetChanged();
                    // The highlight is refreshed before the listener runs and the popup closes.
                    onClickDataItem(data);
                }

                @Override
                public void onLongClickItem(Location data, int position) {
                }

                @Override
                public int getLayoutResId() {
                    return R.layout.choice_location_window_county_item;
                }
            };
        }

    }

    /**
     * Callback for a completed choice. The province is null for the all-country row, the city is
     * null for a province-level All row, and the district is null unless a district row was
     * tapped.
     */
    public interface OnChoiceLocationWindowListener {
        void onChoice(ChoiceLocationWindow choiceLocationWindow, ProvinceBean provinceBean, CityBean cityBean, DistrictBean countyBean);
    }
}

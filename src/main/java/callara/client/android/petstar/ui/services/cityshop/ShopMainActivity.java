/*
 * Shows the shops either as a list or as a map, and the title bar's right button switches between
 * the two. The list fragment is created in onSafePostCreate and kept for the life of the activity.
 * The map fragment is created on the first switch to the map, and its start values are read from
 * the list fragment: category, chosen city, client location and the first listed shop. The
 * visibility of the map container is the only state that records which view is showing. The search
 * bar opens the shop search near the client location, unless the visitor check stops it.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.List;

public class ShopMainActivity extends PetstarActivity {

    private ShopListMapFragment mShopListMapFragment;
    private ShopListFragment    mShopListFragment;

    private TitleBar            mTitleBar;
    /**
     * A cache of the list fragment's data: getListData fills it lazily and reads it again while it
     * is null or empty.
     */
    private List<BusinessInfoBean> mListData;
    private RelativeLayout      mTitleSearchLayout;
    /**
     * The map container; GONE means list mode and VISIBLE means map mode, and the right title
     * button reads it to decide which way to switch.
     */
    private View mMapFragmentContentView;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShopMainActivity.class));
        }
    }

    /**
     * Same as the plain launch, but the category id and name travel as the "categoryId" and
     * "categoryName" extras.
     */
    public static void launch(Activity activity, long categoryId, String categoryName) {
        if (activity != null) {
            Intent intent = new Intent(activity, ShopMainActivity.class);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("categoryName", categoryName);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_main);
        initView();
        // initView and initTitleBar must both run before onSafePostCreate, because
        // switchToListFragment uses mTitleBar and mMapFragmentContentView.
        initTitleBar();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The list fragment must exist before the listeners are set and before any map switch,
        // because getCategoryID and switchToMapFragment dereference it without a null check.
        switchToListFragment();
        setListener();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar)findViewById(R.id.titleBar);
        mTitleBar.setTitleView("");
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setRightView(R.drawable.selector_ic_location);
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // GONE means the list is showing, so a tap opens the map; otherwise it goes back
                // to the list.
                if(mMapFragmentContentView.getVisibility() == View.GONE){
                    switchToMapFragment();
                }else {
                    switchToListFragment();
                }
            }
        });

        mTitleSearchLayout = (RelativeLayout)findViewById(R.id.title_search_layout);
    }

    private void initView(){
         mMapFragmentContentView = findViewById(R.id.near_map);
        mMapFragmentContentView.setVisibility(View.GONE);
    }

    private void setListener(){


        mTitleSearchLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UmengStatistics.addStatisticEvent(10088);
                if (InterceptUtils.interceptVistor()) {
                    return;
                }
                // Each getClientLocation call can build a new empty ClientLocation when no
                // location bean is chosen, so latitude and longitude may come from two separate
                // objects.
                SearchShopActivity.launch(getActivity(), getClientLocation().getLongLat(), getClientLocation().getLongLng());
            }
        });
    }

    private void switchToListFragment(){
        mTitleBar.setRightView(R.drawable.selector_ic_location);
        mMapFragmentContentView.setVisibility(View.GONE);
        // Created only once; later calls only reset the icon and hide the map, and the list
        // fragment stays in near_list.
        if(mShopListFragment == null){
            mShopListFragment = ShopListFragment.newInstance();
            // commitAllowingStateLoss lets the replace go through even after the state was saved,
            // at the price of losing it on restore.
            getSupportFragmentManager().beginTransaction().replace(R.id.near_list, mShopListFragment).commitAllowingStateLoss();
        }

    }

    private void switchToMapFragment(){
        mTitleBar.setRightView(R.drawable.selector_ic_list);
        mMapFragmentContentView.setVisibility(View.VISIBLE);
        // Built only on the first map switch, so its start values are fixed then; later data
        // changes reach it through getBusinessMapInfo below.
        if (mShopListMapFragment == null) {
            long longlat = getClientLocation().getLongLat();
            long longlng = getClientLocation().getLongLng();
            long lat = 0;
            long lng = 0;
            // If the list is empty or its first entry is null, lat and lng stay 0 and the map gets
            // 0,0 as the first-shop point.
            if (getListData() != null && !getListData().isEmpty() && getListData().get(0) != null) {
                lat = getListData().get(0).lat;
                lng = getListData().get(0).lng;
            }
            mShopListMapFragment = ShopListMapFragment.newInstance(getCategoryID(), getChoiceCityID(), longlat, longlng, lat, lng);
            getSupportFragmentManager().beginTransaction().replace(R.id.near_map, mShopListMapFragment).commitAllowingStateLoss();
        }
        // When the list fragment flags changed data, the flag is cleared and the map reloads once
        // around the first shop's coordinates.
        if(mShopListFragment.isChangeDataList){
            mShopListFragment.isChangeDataList =false;
            if(getListData() != null && !getListData().isEmpty()) {
                mShopListMapFragment.getBusinessMapInfo(getListData().get(0).lat, getListData().get(0).lng, false);
            }
        }
    }

    private long getCategoryID(){
        return mShopListFragment.mCategoryId;
    }

    /**
     * Returns 0 when no location bean has been chosen on the list fragment.
     */
    private int getChoiceCityID(){
        if(mShopListFragment != null && mShopListFragment.getChoiceLocationBean() != null){
            return mShopListFragment.getChoiceLocationBean().getCityId();
        }
        return 0;
    }

    /**
     * Falls back to a new ClientLocation when the list fragment has no chosen location bean.
     */
    private ClientLocation getClientLocation(){
        if(mShopListFragment != null && mShopListFragment.getChoiceLocationBean() != null){
            return mShopListFragment.getClientLocation();
        }

        return new ClientLocation();
    }

    /**
     * The data is fetched again whenever the cache is empty; for example, an empty list is read
     * again from the fragment on every call until it holds items.
     */
    private List<BusinessInfoBean> getListData(){
        if(mListData == null || mListData.isEmpty()){
            mListData = mShopListFragment.getListData();
        }
        return mListData;
    }
}

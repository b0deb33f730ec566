/*
 * Lets the user pick a location in China and returns it to the caller. The pick can be the device
 * location shown in the list header, a city reached through a province row (ChoiceCityActivity
 * handles that step and its result is passed back), or, when hasUnLimit is set, an "unlimited" row
 * that ends with RESULT_UNLIMT. After creation the activity requests the device location and loads
 * the China provinces from ProvinceController. When the location arrives, the header becomes a
 * button that returns it. Provinces are kept in mProvinceBeans with the province holding
 * defaultCityId moved first, and the adapter maps list rows onto that list around the optional
 * unlimited row.
 */
package callara.client.android.petstar.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.me.ChoiceCityActivity;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 中国定位选择
 */
public class ChoiceChinaLocationActivity extends PetstarActivity {

    /**
     * Request code for the city picker; onSafeActivityResult only acts on results carrying this
     * code.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 18841;

    private TextView mGpsLocation;
    private LoadingView mLoadingView;

    private String mTitle;
    /**
     * When true the adapter adds one extra row whose item is null; clicking it returns
     * RESULT_UNLIMT instead of a location.
     */
    private boolean hasUnLimit;
    /**
     * Backing list of the adapter, refilled in place on each load so the adapter always reads the
     * current data.
     */
    private final List<ProvinceBean> mProvinceBeans = new ArrayList<>();
    /**
     * City id passed by the caller; the default -1, or any value not above 0, means no
     * preselection, so no province is moved to the top.
     */
    private int mSelectedCityId;
    /**
     * Set in onNext when a province contains mSelectedCityId; while non-null it sits at index 0 of
     * mProvinceBeans and the adapter shows it as the current selection.
     */
    private ProvinceBean mSelectedProvince;
    private CityBean mSelectedCity;
    private LayoutInflater mLayoutInflater;

    /**
     * Starts the picker for a result; a null activity is ignored and nothing is launched.
     */
    public static void launch(Activity activity, int defaultCityId, boolean hasUnLimit, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, ChoiceChinaLocationActivity.class).putExtra("defaultCityId", defaultCityId).putExtra("hasUnLimit", hasUnLimit), requestCode);
        }
    }

    public static void launch(Activity activity, int defaultCityId, boolean hasUnLimit, int requestCode, String title) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, ChoiceChinaLocationActivity.class).putExtra("defaultCityId", defaultCityId).putExtra("hasUnLimit", hasUnLimit).putExtra("title", title), requestCode);
        }
    }

    /**
     * Custom result code for the unlimited row, distinct from the platform's RESULT_OK (-1) and
     * RESULT_CANCELED (0).
     */
    public static final int RESULT_UNLIMT = 10001;

    /**
     * No preselected city and no unlimited row.
     */
    public static void launch(Activity activity, int requestCode) {
        launch(activity, -1, false, requestCode);
    }

    public static void launch(Activity activity, int defaultCityId, int requestCode) {
        launch(activity, defaultCityId, false, requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_location);
        hasUnLimit = getIntent().getBooleanExtra("hasUnLimit", false);
        mSelectedCityId = getIntent().getIntExtra("defaultCityId", -1);
        mTitle = getIntent().getStringExtra("title");
        mLayoutInflater = LayoutInflater.from(this);
        initTitleBar();
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);

        View headLayout = mLayoutInflater.inflate(R.layout.space_edit_location_list_head, null);
        mGpsLocation = (TextView) headLayout.findViewById(R.id.gps_location);
        // Placeholder text shown until a location arrives; until then a click on the header asks
        // for the location again instead of returning anything.
        mGpsLocation.setText(PetStringUtil.getString(R.string.pet_text_1157));
        mGpsLocation.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mGpsLocation.setText(PetStringUtil.getString(R.string.pet_text_1157));
                getLocationModule().getClientLocation(false, true, true);
            }
        });

        ListView listview = (ListView) findViewById(R.id.cities_recycler_view);
        // The header is added as non-selectable, so the list wraps the adapter; click positions
        // count the header, and the wrapper from parent.getAdapter() subtracts it before asking
        // mProvincesRecyclerAdapter for the item.
        listview.addHeaderView(headLayout, null, false);
        listview.setAdapter(mProvincesRecyclerAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = parent.getAdapter().getItem(position);
                // Only the unlimited row yields a null item.
                if(object != null) {
                    ProvinceBean provinceBean = (ProvinceBean) object;
                    // The title decides which launch overload is used; when a custom title was
                    // given, a fixed string resource becomes the city picker's title.
                    if (TextUtils.isEmpty(mTitle)) {
                        ChoiceCityActivity.launch(getActivity(), mSelectedCityId, provinceBean.getCountryId(), provinceBean, REQUEST_CODE_CHOICE_CITY);
                    } else {
                        ChoiceCityActivity.launch(getActivity(), mSelectedCityId, provinceBean.getCountryId(), provinceBean, REQUEST_CODE_CHOICE_CITY, PetStringUtil.getString(R.string.pet_text_114));
                    }
                }else{
                    setResult(RESULT_UNLIMT);
                    finish();
                }
            }
        });
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isCache) {
        // Every location callback, cached or fresh, rewrites the header text and its click action.
        refreshLocation(clientLocation);
    }

    @Override
    public void onGetClientLocationError(ClientException exception) {
        // A denied location permission gets its own message; every other error shows a generic
        // one.
        if(exception instanceof LocationAccessException){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.not_access_location));
        } else {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The location request and the province load both start here, and their callbacks update
        // separate views, so either may finish first.
        getLocationModule().getClientLocation(false, true, true);

        registController(ProvinceController.getInstance().getChinaProvinces(getLoginAccount(), new Listener<LinkedList<ProvinceBean>>() {

            @Override
            public void onStart(Controller controller) {
                mLoadingView.setLoading(true);
            }

            @Override
            public void onNext(Controller controller, LinkedList<ProvinceBean> provinceBeen) {
                LinkedList<ProvinceBean> provinceBeanLinkedList = new LinkedList<ProvinceBean>();
                if (mSelectedCityId > 0) {
                    // Finds the province holding mSelectedCityId. It removes that city from its
                    // province's city list and removes the province from provinceBeen, keeping
                    // both in fields. The break only leaves the city loop.
                    for (Iterator<ProvinceBean> iterator = provinceBeen.iterator(); iterator.hasNext(); ) {
                        ProvinceBean provinceBean = iterator.next();
                        for (Iterator<CityBean> iterator1 = provinceBean.getCities().iterator(); iterator1.hasNext(); ) {
                            CityBean cityBean = iterator1.next();
                            if (mSelectedCityId == cityBean.getCityId()) {
                                mSelectedCity = cityBean;
                                mSelectedProvince = provinceBean;
                                iterator1.remove();
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }

                // Example: provinces [A, B, C] with the city in B leave provinceBeen as [A, C],
                // and the new list becomes [B, A, C].
                if (mSelectedProvince!=null){
                    provinceBeanLinkedList.addFirst(mSelectedProvince);
                }
                provinceBeanLinkedList.addAll(provinceBeen);
                // Cleared and refilled rather than replaced, because the adapter reads this same
                // list object.
                mProvinceBeans.clear();
                mProvinceBeans.addAll(provinceBeanLinkedList);
                mProvincesRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete(Controller controller) {
                mLoadingView.setLoading(false);
            }

        }));
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Drops the loaded provinces when the activity is destroyed.
        mProvinceBeans.clear();
    }

    private void refreshLocation(final ClientLocation clientLocation) {
        String country = clientLocation.getCountryName();
        String province = clientLocation.getProvinceName();
        String city = clientLocation.getCityName();

        // Builds "country province city", stopping at the first empty part. Example: country
        // China, province Guangdong, empty city gives "China Guangdong " with a trailing space,
        // and an empty country gives an empty header.
        mGpsLocation.setText(TextUtils.isEmpty(country)?
                "":
                country + " " + (TextUtils.isEmpty(province)?
                    "":
                    province + " " + (TextUtils.isEmpty(city)? "" : city)));
        // Replaces the re-request listener, so from now on the header returns this location.
        mGpsLocation.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                save(clientLocation);
            }
        });
    }

    /**
     * Single exit for every successful pick: the location goes back under "clientLocation" with
     * RESULT_OK.
     */
    private void save(ClientLocation clientLocation) {
        Intent intent = new Intent();
        intent.putExtra("clientLocation", clientLocation);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        // Uses the caller's title when one was passed, otherwise a default string resource.
        titleBar.setTitleView(TextUtils.isEmpty(mTitle) ? PetStringUtil.getString(R.string.pet_text_14) : mTitle);
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Results for other requests, or a cancelled city pick, are ignored and this screen stays
        // open.
        if (requestCode == REQUEST_CODE_CHOICE_CITY) {
            if (resultCode == Activity.RESULT_OK) {
                // The city picker returns its ClientLocation under the same key, and it is passed
                // straight back to this activity's caller.
                ClientLocation clientLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
                save(clientLocation);
            }
        }
    }

    /**
     * Created when the activity object is built, so it already exists when onSafeCreate attaches
     * it to the list.
     */
    private final ProvincesRecyclerAdapter mProvincesRecyclerAdapter = new ProvincesRecyclerAdapter();

    private class ProvincesRecyclerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // An empty list shows no rows at all, not even the unlimited row. Example: 5 provinces
            // with hasUnLimit give 6 rows.
            return mProvinceBeans.isEmpty() ? 0 : (mProvinceBeans.size() + (hasUnLimit ? 1:0));
        }

        @Override
        public ProvinceBean getItem(int position) {
            // With a selected province and hasUnLimit, row 0 is that province, row 1 is null
            // (unlimited) and row n from 2 maps to index n-1. Without a selected province, the
            // unlimited row is row 0 and the others shift by one. Example: with 5 provinces and a
            // selection, rows 2 to 5 map to indexes 1 to 4.
            if(mSelectedProvince != null){
                if (hasUnLimit){
                    if (position == 0){
                        return mProvinceBeans.get(0);
                    }else if(position==1){
                        return null;
                    }else{
                        return mProvinceBeans.get(position-1);
                    }
                }else {
                    return mProvinceBeans.get(position);
                }
            }else {
                if (hasUnLimit){
                    if (position == 0){
                        return null;
                    }else {
                        return mProvinceBeans.get(position - 1);
                    }
                }else {
                    return mProvinceBeans.get(position);
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a holder is created once per inflated view and kept in its tag.
            if(convertView == null){
                convertView = mLayoutInflater.inflate(R.layout.space_edit_location_list_item, parent, false);
                convertView.setTag(new CityViewHolder(convertView));
            }
            CityViewHolder cityViewHolder = (CityViewHolder)convertView.getTag();
            ProvinceBean provinceBean = getItem(position);
            if (mSelectedProvince != null) {
                if (hasUnLimit){
                    if (position == 0){
                        // The selected row shows "province city" plus a marker text, and the
                        // selected city's name comes from onNext.
                        cityViewHolder.name.setText(((mSelectedProvince != null) ? (mSelectedProvince.getNameByLanguage() + " ") : "") + ((mSelectedCity != null) ? mSelectedCity.getNameByLanguage() : ""));
                        cityViewHolder.point.setText(PetStringUtil.getString(R.string.pet_text_806));

                    }else if(position == 1){
                        cityViewHolder.name.setText(PetStringUtil.getString(R.string.pet_text_304));
                        cityViewHolder.point.setText("");
                    }else{
                        cityViewHolder.name.setText(provinceBean.getNameByLanguage());
                        cityViewHolder.point.setText("");
                    }

                }else {
                    if (position == 0) {
                        // Only this branch hides the divider on the selected row, and it shows the
                        // divider on the other rows.
                        cityViewHolder.divider.setVisibility(View.GONE);
                        cityViewHolder.name.setText(((mSelectedProvince != null) ? (mSelectedProvince.getNameByLanguage() + " ") : "") + ((mSelectedCity != null) ? mSelectedCity.getNameByLanguage() : ""));
                        cityViewHolder.point.setText(PetStringUtil.getString(R.string.pet_text_806));
                    } else {
                        cityViewHolder.divider.setVisibility(View.VISIBLE);
                        cityViewHolder.name.setText(provinceBean.getNameByLanguage());
                        cityViewHolder.point.setText("");
                    }
                }
            }else{
                if (hasUnLimit){
                    if (position == 0){
                        // With no selected province, the unlimited row comes first.
                        cityViewHolder.name.setText(PetStringUtil.getString(R.string.pet_text_304));
                        cityViewHolder.point.setText("");
                    }else {
                        cityViewHolder.name.setText(provinceBean.getNameByLanguage());
                        cityViewHolder.point.setText("");
                    }
                }else {
                    cityViewHolder.name.setText(provinceBean.getNameByLanguage());
                    cityViewHolder.point.setText("");
                }

            }
            return convertView;
        }
    }

    /**
     * Holds the name, marker and divider views of one row, so getView does not search the layout
     * again each time.
     */
    private class CityViewHolder {
        public TextView name;
        public TextView point;
        public View divider;

        public CityViewHolder(View itemView) {
            name = (TextView) itemView.findViewById(R.id.name);
            point = (TextView) itemView.findViewById(R.id.point);
            divider = itemView.findViewById(R.id.divider);
        }
    }

}

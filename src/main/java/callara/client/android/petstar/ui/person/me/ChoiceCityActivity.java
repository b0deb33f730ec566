/*
 * Lists the cities of the province passed in the launching intent and returns the tapped city to
 * the caller as a result. onSafeCreate reads the intent extras and closes the page at once when
 * the province is missing or has no cities; onSafePostCreate then copies the cities into
 * mCityBeans for the list adapter. A tap builds a ClientLocation from the passed country id, the
 * province id and the city id, with district -1, sets it as a RESULT_OK extra and finishes. The
 * default city id only marks a row and is not returned.
 */
package callara.client.android.petstar.ui.person.me;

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

import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市
 */
public class ChoiceCityActivity extends PetstarActivity {
    private LayoutInflater mLayoutInflater;

    private ListView mRecyclerView;

    /**
     * Adapter data, filled from the province in onSafePostCreate and cleared on destroy.
     */
    private final List<CityBean> mCityBeans = new ArrayList<CityBean>();

    /**
     * Is -1 when no default city id is passed; only a positive id marks a row.
     */
    private int mSelectedCityId;

    private int mCountryId;

    private ProvinceBean mProvince;

    private String mTitle;

    /**
     * Starts the picker for a result under requestCode with the default title; a null activity
     * does nothing.
     */
    public static void launch(Activity context, int defaultCityId, int countryId, ProvinceBean province, int requestCode) {
        if (context != null) {
            context.startActivityForResult(new Intent(context, ChoiceCityActivity.class)
                    .putExtra("countryId", countryId)
                    .putExtra("province", province)
                    .putExtra("defaultCityId", defaultCityId), requestCode);
        }
    }

    /**
     * Same as the other overload, but a non-empty title replaces the default title.
     */
    public static void launch(Activity context, int defaultCityId, int countryId, ProvinceBean province, int requestCode, String title) {
        if (context != null) {
            context.startActivityForResult(new Intent(context, ChoiceCityActivity.class)
                    .putExtra("countryId", countryId)
                    .putExtra("province", province)
                    .putExtra("defaultCityId", defaultCityId)
                    .putExtra("title", title), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_city);
        mSelectedCityId = getIntent().getIntExtra("defaultCityId", -1);
        mCountryId = getIntent().getIntExtra("countryId", -1);
        mProvince = (ProvinceBean) getIntent().getSerializableExtra("province");
        mTitle = getIntent().getStringExtra("title");

        // Without cities there is nothing to choose, so the page closes before any view is set up.
        if (mProvince == null || !mProvince.hasCities()) {
            finish();
            return;
        }

        mLayoutInflater = LayoutInflater.from(this);

        initTitleBar();

        mRecyclerView = (ListView) findViewById(R.id.cities_recycler_view);
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityBean item = (CityBean) parent.getAdapter().getItem(position);
                // A null item is ignored and the page stays open.
                if(item!=null){
                    ClientLocation clientLocation = new ClientLocation();
                    clientLocation.setCountryId(mCountryId);
                    clientLocation.setProvinceId(mProvince.getProvinceId());
                    clientLocation.setCityId(item.getCityId());
                    // District -1 is written because this page picks no district.
                    clientLocation.setDistrictId(-1);
                    Intent data = new Intent();
                    data.putExtra("clientLocation", clientLocation);
                    // The caller receives the location under the "clientLocation" key in
                    // onActivityResult, with the requestCode it launched with.
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        mCityBeans.clear();
        mCityBeans.addAll(mProvince.getCities());
        CitiessRecyclerAdapter adapter = new CitiessRecyclerAdapter();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        mCityBeans.clear();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        // An empty or absent title falls back to the country-and-area string.
        titleBar.setTitleView(TextUtils.isEmpty(mTitle)?PetStringUtil.getString(R.string.country_and_area):mTitle);
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private class CitiessRecyclerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCityBeans.size();
        }

        @Override
        public CityBean getItem(int position) {
            return mCityBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id argument cannot tell rows apart; the click handler
            // uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder holder;
            // Rows are recycled: a new view gets a holder stored as its tag, and a reused view
            // gets its holder back from that tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.space_edit_location_list_item, parent, false);

                holder = new CityViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CityViewHolder) convertView.getTag();
            }

            CityBean item = getItem(position);
            holder.name.setText(item.getNameByLanguage());

            // Example: a default id of 12 marks the row whose city id is 12; a default of -1 or 0
            // marks none.
            if (mSelectedCityId > 0 && mSelectedCityId == item.getCityId()) {
                holder.point.setText(PetStringUtil.getString(R.string.pet_text_806));
            } else {
                // Cleared explicitly because a recycled row may still show the marker.
                holder.point.setText("");
            }

            // Clears any compound drawables on the marker view of the row layout.
            holder.point.setCompoundDrawables(null, null, null, null);

            return convertView;
        }

    }

    /**
     * Caches the name and marker views of one row.
     */
    private class CityViewHolder {

        public TextView name;

        public TextView point;

        public CityViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name);
            point = (TextView) view.findViewById(R.id.point);
        }
    }
}

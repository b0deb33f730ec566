/*
 * Lists the provinces of the country passed in the launching intent and, on a tap, opens
 * ChoiceCityActivity for that province; the city it returns is passed straight back to this page's
 * caller. When a positive default city id is passed, onSafeCreate looks up its province
 * synchronously so that province's row shows the marker. The page closes at once if the country is
 * missing or has no provinces. Otherwise onSafePostCreate fills mProvinceBeans for the adapter.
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

import callara.client.android.library.bean.CountryBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.db.dao.ProvinceModel;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择省
 */
public class ChoiceProvinceActivity extends PetstarActivity {

    /**
     * Request code for the city picker, checked in onSafeActivityResult.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 20481;

    private LayoutInflater mLayoutInflater;

    private ListView mRecyclerView;

    private final List<ProvinceBean> mProvinceBeans = new ArrayList<>();

    /**
     * Province of the default city; stays 0 when no lookup is made or it finds nothing, so no row
     * is marked.
     */
    private int mSelectProvinceId;

    /**
     * Is -1 when absent; it is forwarded to the city picker so that page can mark the same city.
     */
    private int mSelectedCityId;

    private CountryBean mCountry;

    private String mTitle;

    /**
     * Starts the picker for a result under requestCode; a null activity does nothing.
     */
    public static void launch(Activity context, int defaultCityId, CountryBean countryBean, int requestCode) {
        if (context != null) {
            context.startActivityForResult(new Intent(context, ChoiceProvinceActivity.class)
                    .putExtra("country", countryBean)
                    .putExtra("defaultCityId", defaultCityId), requestCode);
        }
    }

    /**
     * Title overload: a non-empty title here also makes the city page use a fixed title string
     * instead of its default.
     */
    public static void launch(Activity context, int defaultCityId, CountryBean countryBean, int requestCode, String title) {
        if (context != null) {
            context.startActivityForResult(new Intent(context, ChoiceProvinceActivity.class)
                    .putExtra("country", countryBean)
                    .putExtra("defaultCityId", defaultCityId)
                    .putExtra("title", title), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_city);
        mSelectedCityId = getIntent().getIntExtra("defaultCityId", -1);
        mCountry = (CountryBean) getIntent().getSerializableExtra("country");
        mTitle = getIntent().getStringExtra("title");

        if (mCountry == null || !mCountry.hasProvinces()) {
            finish();
            return;
        }

        // The lookup is a synchronous call made during creation, and it runs only for a positive
        // city id.
        if (mSelectedCityId > 0) {
            ProvinceController provinceController = ProvinceController.getInstance();
            ProvinceModel model = provinceController.getProvinceByCityIdSync(getLoginAccount(), mSelectedCityId);
            if (model != null) {
                // The model's province id is cast to int to match the id compared in getView.
                mSelectProvinceId = (int) model.getProvinceID();
            }
        }

        mLayoutInflater = LayoutInflater.from(this);

        initTitleBar();

        mRecyclerView = (ListView) findViewById(R.id.cities_recycler_view);
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProvinceBean item = (ProvinceBean) parent.getAdapter().getItem(position);
                if(item!=null){
                    if(TextUtils.isEmpty(mTitle)){
                        // The country's getCountryCityId value is what the city page receives as
                        // its country id and puts into the returned location.
                        ChoiceCityActivity.launch(getActivity(), mSelectedCityId, mCountry.getCountryCityId(), item, REQUEST_CODE_CHOICE_CITY);
                    }else{
                        // The caller's own title is not passed on; the city page gets a fixed
                        // string.
                        ChoiceCityActivity.launch(getActivity(), mSelectedCityId, mCountry.getCountryCityId(), item, REQUEST_CODE_CHOICE_CITY,PetStringUtil.getString(R.string.pet_text_114));
                    }
                }
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        mProvinceBeans.clear();
        mProvinceBeans.addAll(mCountry.getProvinces());
        CitiessRecyclerAdapter adapter = new CitiessRecyclerAdapter();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        mProvinceBeans.clear();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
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
            return mProvinceBeans.size();
        }

        @Override
        public ProvinceBean getItem(int position) {
            return mProvinceBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from the position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.space_edit_location_list_item, parent, false);

                holder = new CityViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CityViewHolder) convertView.getTag();
            }

            ProvinceBean item = getItem(position);
            holder.name.setText(item.getNameByLanguage());

            // Example: a default city in province 7 sets mSelectProvinceId to 7, so only the row
            // with province id 7 shows the marker.
            if (mSelectProvinceId > 0 && mSelectProvinceId == item.getProvinceId()) {
                holder.point.setText(PetStringUtil.getString(R.string.pet_text_806));
            } else {
                // Cleared because a recycled row may still show the marker.
                holder.point.setText("");
            }
            // Clears any compound drawables on the marker view.
            holder.point.setCompoundDrawables(null, null, null, null);
            return convertView;
        }

    }

    private class CityViewHolder {

        public TextView name;

        public TextView point;

        public CityViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name);
            point = (TextView) view.findViewById(R.id.point);
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

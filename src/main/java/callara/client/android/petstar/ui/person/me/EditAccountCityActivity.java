/*
 * Lets the user pick a country, province or city and returns the pick to the caller as a
 * ClientLocation extra. After creation it asks for the device location, shown in a list header
 * that becomes tappable once a location arrives, and loads every country. If a default city id was
 * passed in, the matching country or province is put at the top of the list. Tapping a country
 * with its own city id finishes at once; any other country or province opens a further chooser,
 * and that chooser's result is passed on through save. An optional "unlimited" row finishes with
 * RESULT_UNLIMT, and the adapter reads the same shared fields the loader fills.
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

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.CountryBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EditAccountCityActivity extends PetstarActivity {

    /**
     * Request codes tell onSafeActivityResult which sub-chooser is returning.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 18841;
    private static final int REQUEST_CODE_CHOICE_PROVINCE = 20480;

    /**
     * Result code sent when the "unlimited" row is tapped; no data intent goes with it.
     */
    public static final int RESULT_UNLIMT = 10001;

    /**
     * City id from the "defaultCityId" extra, or -1 when absent; any value above 0 turns on the
     * selected-entry row at the top of the list.
     */
    private int mSelectedCityId;
    /**
     * Filled in onNext when the default city is found; the three beans together build the label of
     * the top row.
     */
    private CountryBean mSelectedCountry;
    private ProvinceBean mSelectedProvince;
    private CityBean mSelectedCity;
    /**
     * From the "hasUnLimit" extra, false when absent; when true the adapter adds one extra row
     * that maps to a null item.
     */
    private boolean hasUnLimit;
    /**
     * When non-empty, it replaces the default title and makes the sub-choosers get a title string
     * as well.
     */
    private String mTitle;

    private final ProvincesRecyclerAdapter mProvincesRecyclerAdapter = new ProvincesRecyclerAdapter();
    /**
     * Typed as Object because it holds both CountryBean and ProvinceBean entries.
     */
    private final List<Object> mProvinceBeans = new ArrayList<Object>();

    private LayoutInflater mLayoutInflater;
    private LoadingView mLoadingView;

    /**
     * A null activity is ignored. Only defaultCityId is set here, so hasUnLimit reads false and
     * the title reads null.
     */
    public static void launch(Activity activity, int defaultCityId, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, EditAccountCityActivity.class).putExtra("defaultCityId", defaultCityId), requestCode);
        }
    }

    /**
     * Header text: a placeholder until a location arrives, then the resolved names.
     */
    private TextView mGpsLocation;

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
        ListView citiesRecyclerView = (ListView) findViewById(R.id.cities_recycler_view);
        View headView = mLayoutInflater.inflate(R.layout.space_edit_location_list_head, citiesRecyclerView, false);
        mGpsLocation = (TextView) headView.findViewById(R.id.gps_location);
        mGpsLocation.setText(PetStringUtil.getString(R.string.pet_text_1157));
        // Until refreshLocation swaps this listener, a tap resets the placeholder and asks for the
        // location again.
        mGpsLocation.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mGpsLocation.setText(PetStringUtil.getString(R.string.pet_text_1157));
                getLocationModule().getClientLocation(false, true, true);
            }
        });
        // On older platform versions a header must be added before setAdapter.
        citiesRecyclerView.addHeaderView(headView, null, false);
        citiesRecyclerView.setAdapter(mProvincesRecyclerAdapter);
        citiesRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent.getAdapter() is the list's header wrapper, so the position already counts
                // the header and is mapped to the inner adapter's getItem.
                Object object = parent.getAdapter().getItem(position);
                // A null item is the "unlimited" row. The header row is added as not selectable,
                // so it never reaches here.
                if (object != null) {
                    if (object instanceof CountryBean) {
                        CountryBean countryBean = (CountryBean) object;
                        // A country with its own city id is a full answer, so province and
                        // district are sent as -1 and the screen closes without a sub-chooser.
                        if (countryBean.getCountryCityId() > 0) {
                            ClientLocation clientLocation = new ClientLocation();
                            clientLocation.setCountryId(countryBean.getCountryId());
                            clientLocation.setProvinceId(-1);
                            clientLocation.setCityId(countryBean.getCountryCityId());
                            clientLocation.setDistrictId(-1);
                            save(clientLocation);
                        } else {
                            // The custom title only decides whether the sub-chooser gets a title
                            // string; the choice itself is the same.
                            if (TextUtils.isEmpty(mTitle)) {
                                ChoiceProvinceActivity.launch(getActivity(), mSelectedCityId, countryBean, REQUEST_CODE_CHOICE_PROVINCE);
                            } else {
                                ChoiceProvinceActivity.launch(getActivity(), mSelectedCityId, countryBean, REQUEST_CODE_CHOICE_PROVINCE, PetStringUtil.getString(R.string.pet_text_114));
                            }
                        }
                    } else if (object instanceof ProvinceBean) {
                        ProvinceBean provinceBean = (ProvinceBean) object;
                        if (TextUtils.isEmpty(mTitle)) {
                            ChoiceCityActivity.launch(getActivity(), mSelectedCityId, provinceBean.getCountryId(), provinceBean, REQUEST_CODE_CHOICE_CITY);
                        } else {
                            ChoiceCityActivity.launch(getActivity(), mSelectedCityId, provinceBean.getCountryId(), provinceBean, REQUEST_CODE_CHOICE_CITY, PetStringUtil.getString(R.string.pet_text_114));
                        }
                    }
                } else {
                    // Goes straight back to the caller with RESULT_UNLIMT and no intent.
                    EditAccountCityActivity.this.setResult(RESULT_UNLIMT);
                    finish();
                }
            }
        });
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isFront) {
        // Called after the location request made in onSafePostCreate or from the header click.
        refreshLocation(clientLocation);
    }

    @Override
    public void onGetClientLocationError(ClientException clientException) {
        // A location-access failure shows its own message; any other error shows a general one.
        if (clientException instanceof LocationAccessException) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.not_access_location));
        } else {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The location is requested before the country list loads, so the header can fill in while
        // the list is still loading.
        getLocationModule().getClientLocation(false, true, true);
        // onStart and onComplete show and hide the loading view around the country fetch.
        registController(ProvinceController.getInstance().getAllCountry(getLoginAccount(), new Listener<LinkedList<CountryBean>>() {
            @Override
            public void onStart(Controller controller) {
                mLoadingView.setLoading(true);
            }

            @Override
            public void onNext(Controller controller, LinkedList<CountryBean> countryBeans) {
                LinkedList<Object> datas = new LinkedList<>();
                // Without a default city the countries are listed as they arrive.
                if (mSelectedCityId > 0) {
                    for (Iterator<CountryBean> countryBeanIterator = countryBeans.iterator(); countryBeanIterator.hasNext(); ) {
                        CountryBean countryBean = countryBeanIterator.next();
                        // A country whose own city is the default is taken out of the list here,
                        // so it is not shown twice after being re-added at the front.
                        if (countryBean.getCountryCityId() == mSelectedCityId) {
                            countryBeanIterator.remove();
                            mSelectedCountry = countryBean;
                        } else {
                            // break only leaves the city loop, so the search goes on through the
                            // other provinces and countries.
                            for (ProvinceBean provinceBean : countryBean.getProvinces()) {
                                for (CityBean cityBean : provinceBean.getCities()) {
                                    if (mSelectedCityId == cityBean.getCityId()) {
                                        mSelectedCity = cityBean;
                                        mSelectedProvince = provinceBean;
                                        mSelectedCountry = countryBean;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Example: default city 7 in province P of country C gives [P, C, other
                    // countries…]; only the province goes first and C stays in the list.
                    if (mSelectedCountry != null) {
                        if (mSelectedProvince != null) {
                            datas.addFirst(mSelectedProvince);
                        } else {
                            datas.addFirst(mSelectedCountry);
                        }
                    }
                }
                datas.addAll(countryBeans);
                // The list is replaced in place because the adapter reads this same field.
                mProvinceBeans.clear();
                mProvinceBeans.addAll(datas);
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
        // Drops the shared list when the activity is destroyed.
        mProvinceBeans.clear();
    }

    private void refreshLocation(final ClientLocation clientLocation) {
        String countryName = clientLocation.getCountryName();
        String provinceName = clientLocation.getProvinceName();
        String cityName = clientLocation.getCityName();
        // Example: "A", "B", "C" becomes "A B C"; "A" with no province becomes "A "; an empty
        // country gives an empty label even if a province or city is set.
        mGpsLocation.setText(TextUtils.isEmpty(countryName) ? "" : countryName + " " + (TextUtils.isEmpty(provinceName) ? "" : provinceName + " " + (TextUtils.isEmpty(cityName) ? "" : cityName)));
        // From now on a header tap returns this location instead of asking again.
        mGpsLocation.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                save(clientLocation);
            }
        });
    }

    /**
     * Every successful exit goes through here: the location is put under "clientLocation",
     * RESULT_OK is set, and the activity finishes.
     */
    private void save(ClientLocation clientLocation) {
        Intent data = new Intent();
        data.putExtra("clientLocation", clientLocation);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        // Falls back to the default country-and-area text when no title extra was given.
        titleBar.setTitleView(TextUtils.isEmpty(mTitle) ? PetStringUtil.getString(R.string.country_and_area) : mTitle);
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
        // Both sub-choosers return a ClientLocation under the same key, and it is passed straight
        // on. Other request or result codes leave this screen open.
        if (requestCode == REQUEST_CODE_CHOICE_PROVINCE && resultCode == Activity.RESULT_OK) {
            save((ClientLocation) data.getSerializableExtra("clientLocation"));
        } else if (requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == Activity.RESULT_OK) {
            save((ClientLocation) data.getSerializableExtra("clientLocation"));
        }
    }

    private class ProvincesRecyclerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // An empty list gives 0 even with hasUnLimit, so the unlimited row shows only after
            // data loads. Example: 5 beans plus unlimited gives 6 rows.
            return mProvinceBeans.isEmpty() ? 0 : mProvinceBeans.size() + (hasUnLimit ? 1 : 0);
        }

        // With a default city, row 0 is the selected entry; the "unlimited" row is returned as null.
        @Override
        public Object getItem(int position) {
            // Example with a default city and unlimited: position 0 is bean 0 (the selected
            // entry), 1 is null, and 2 is bean 1.
            if (mSelectedCityId > 0) {
                if (hasUnLimit) {
                    if (position == 0) {
                        return mProvinceBeans.get(0);
                    } else if (position == 1) {
                        return null;
                    } else {
                        return mProvinceBeans.get(position - 1);
                    }
                } else {
                    return mProvinceBeans.get(position);
                }
            } else {
                if (hasUnLimit) {
                    if (position == 0) {
                        return null;
                    } else {
                        return mProvinceBeans.get(position - 1);
                    }
                } else {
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
            if (convertView == null) {
                // New rows get their holder stored in the tag; recycled rows reuse it.
                convertView = mLayoutInflater.inflate(R.layout.space_edit_location_list_item, parent, false);
                convertView.setTag(new CityViewHolder(convertView));
            }
            CityViewHolder cityViewHolder = (CityViewHolder) convertView.getTag();
            // The unlimited row's null item falls into the CountryBean branch below; a null cast
            // is allowed, and those positions never read countryBean.
            Object object = getItem(position);
            if (object instanceof ProvinceBean) {
                ProvinceBean provinceBean = (ProvinceBean) object;
                if (mSelectedCityId > 0) {
                    if (hasUnLimit) {
                        if (position == 0) {
                            // The top row joins whichever selected country, province and city were
                            // found, and adds the point marker text.
                            cityViewHolder.name.setText((mSelectedCountry != null ? mSelectedCountry.getNameByLanguage() + " " : "")
                                    + (mSelectedProvince != null ? mSelectedProvince.getNameByLanguage() + " " : "")
                                    + (mSelectedCity != null ? mSelectedCity.getNameByLanguage() : ""));
                            cityViewHolder.point.setText(PetStringUtil.getString(R.string.pet_text_806));
                        } else if (position == 1) {
                            cityViewHolder.name.setText(PetStringUtil.getString(R.string.pet_text_304));
                            cityViewHolder.point.setText("");
                        } else {
                            cityViewHolder.name.setText(provinceBean.getNameByLanguage());
                            cityViewHolder.point.setText("");
                        }
                    } else {
                        if (position == 0) {
                            // Because rows are recycled, the divider is hidden on the top row and
                            // set visible again on every other row; the unlimited branches leave
                            // it unchanged.
                            cityViewHolder.divider.setVisibility(View.GONE);
                            cityViewHolder.name.setText((mSelectedCountry != null ? mSelectedCountry.getNameByLanguage() + " " : "")
                                    + (mSelectedProvince != null ? mSelectedProvince.getNameByLanguage() + " " : "")
                                    + (mSelectedCity != null ? mSelectedCity.getNameByLanguage() : ""));
                            cityViewHolder.point.setText(PetStringUtil.getString(R.string.pet_text_806));
                        } else {
                            cityViewHolder.divider.setVisibility(View.VISIBLE);
                            cityViewHolder.name.setText(provinceBean.getNameByLanguage());
                            cityViewHolder.point.setText("");
                        }
                    }
                } else {
                    if (hasUnLimit) {
                        if (position == 0) {
                            cityViewHolder.name.setText(PetStringUtil.getString(R.string.pet_text_304));
                            cityViewHolder.point.setText("");
                        } else {
                            cityViewHolder.name.setText(provinceBean.getNameByLanguage());
                            cityViewHolder.point.setText("");
                        }
                    } else {
                        cityViewHolder.name.setText(provinceBean.getNameByLanguage());
                        cityViewHolder.point.setText("");
                    }
                }
            } else {
                // Reached for countries and for the null unlimited row.
                CountryBean countryBean = (CountryBean) object;
                if (mSelectedCityId > 0) {
                    if (hasUnLimit) {
                        if (position == 0) {
                            cityViewHolder.name.setText((mSelectedCountry != null ? mSelectedCountry.getNameByLanguage() + " " : "")
                                    + (mSelectedProvince != null ? mSelectedProvince.getNameByLanguage() + " " : "")
                                    + (mSelectedCity != null ? mSelectedCity.getNameByLanguage() : ""));
                            cityViewHolder.point.setText(PetStringUtil.getString(R.string.pet_text_806));
                        } else if (position == 1) {
                            cityViewHolder.name.setText(PetStringUtil.getString(R.string.pet_text_304));
                            cityViewHolder.point.setText("");
                        } else {
                            cityViewHolder.name.setText(countryBean.getNameByLanguage());
                            cityViewHolder.point.setText("");
                        }
                    } else {
                        if (position == 0) {
                            cityViewHolder.divider.setVisibility(View.GONE);
                            cityViewHolder.name.setText((mSelectedCountry != null ? mSelectedCountry.getNameByLanguage() + " " : "")
                                    + (mSelectedProvince != null ? mSelectedProvince.getNameByLanguage() + " " : "")
                                    + (mSelectedCity != null ? mSelectedCity.getNameByLanguage() : ""));
                            cityViewHolder.point.setText(PetStringUtil.getString(R.string.pet_text_806));
                        } else {
                            cityViewHolder.divider.setVisibility(View.VISIBLE);
                            cityViewHolder.name.setText(countryBean.getNameByLanguage());
                            cityViewHolder.point.setText("");
                        }
                    }
                } else {
                    if (hasUnLimit) {
                        if (position == 0) {
                            cityViewHolder.name.setText(PetStringUtil.getString(R.string.pet_text_304));
                            cityViewHolder.point.setText("");
                        } else {
                            cityViewHolder.name.setText(countryBean.getNameByLanguage());
                            cityViewHolder.point.setText("");
                        }
                    } else {
                        cityViewHolder.name.setText(countryBean.getNameByLanguage());
                        cityViewHolder.point.setText("");
                    }
                }

            }
            return convertView;
        }

    }

    /**
     * Caches the three child views so getView finds them only once per inflated row.
     */
    private class CityViewHolder {
        TextView name;
        TextView point;
        View divider;

        CityViewHolder(View itemView) {
            name = (TextView) itemView.findViewById(R.id.name);
            point = (TextView) itemView.findViewById(R.id.point);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}

/*
 * Wraps a stored CityModel together with a lazily created list of its districts and a list
 * position set by the caller. Ids and names come straight from the model, with one name per
 * language variant handed to LanguageBean.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import callara.client.android.library.db.dao.CityModel;

import java.io.Serializable;
import java.util.LinkedList;

public class CityBean extends LanguageBean implements Serializable {
    private static final long serialVersionUID = 6521947058841651155L;

    private CityModel mCityModel;
    private LinkedList<DistrictBean> mDistricts;
    private int mCityPosition;

    public CityBean(CityModel cityModel) {
        mCityModel = cityModel;
    }

    /**
     * Creates the list on first call and returns the live list, so adding to it changes this bean.
     */
    public LinkedList<DistrictBean> getDistricts() {
        if (mDistricts == null) {
            mDistricts = new LinkedList<DistrictBean>();
        }
        return mDistricts;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach this bean; null
     * resets it to an empty list.
     */
    public void setDistricts(LinkedList<DistrictBean> districts) {
        if (districts == null) {
            mDistricts = new LinkedList<DistrictBean>();
        } else {
            mDistricts = new LinkedList<DistrictBean>(districts);
        }
    }

    public boolean hasDistricts() {
        return mDistricts != null && !mDistricts.isEmpty();
    }

    public int getDistrictCount() {
        return mDistricts != null && !mDistricts.isEmpty() ? mDistricts.size() : 0;
    }

    /**
     * Returns null only when there are no districts; otherwise an index outside 0 to size minus
     * one makes LinkedList.get throw IndexOutOfBoundsException.
     */
    public DistrictBean getDistrict(int position) {
        return mDistricts != null && !mDistricts.isEmpty() ? mDistricts.get(position) : null;
    }

    public void addDistrict(DistrictBean district) {
        if (mDistricts == null) {
            mDistricts = new LinkedList<DistrictBean>();
        }
        mDistricts.add(district);
    }

    /**
     * The model's ids are narrowed to int with a cast.
     */
    public int getCountryId() {
        return (int) mCityModel.getCountryID();
    }

    public int getProvinceId() {
        return (int) mCityModel.getProvinceID();
    }

    public int getCityId() {
        return (int) mCityModel.getCityID();
    }

    public void setCityPosition(int position) {
        mCityPosition = position;
    }

    public int getCityPosition() {
        return mCityPosition;
    }

    /**
     * Falls back to an empty string when the model's name is null or empty.
     */
    @Override
    public String toString() {
        return !TextUtils.isEmpty(mCityModel.getName()) ? mCityModel.getName() : "";
    }

    @Override
    protected String getNameByZH() {
        return mCityModel.getName();
    }

    @Override
    protected String getNameByUS() {
        return mCityModel.getNameUs();
    }

    @Override
    protected String getNameByTW() {
        return mCityModel.getNameTw();
    }
}

/*
 * Adapts a database ProvinceModel for display. It supplies the ids, the names per language variant
 * that LanguageBean asks for, and a stored position index. It also owns a lazily created list of
 * CityBean entries. Reads of the city list tolerate it being unset, and the add methods create it
 * on first use.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import callara.client.android.library.db.dao.ProvinceModel;

import java.io.Serializable;
import java.util.LinkedList;

public class ProvinceBean extends LanguageBean implements Serializable {

    private static final long serialVersionUID = 8175872472137063069L;

    private ProvinceModel mProvinceModel;
    private int mProvincePosition;
    /**
     * Left null until a getter, setter or add method creates it. hasCities and getCityCount treat
     * null like an empty list.
     */
    private LinkedList<CityBean> mCities;

    public ProvinceBean(ProvinceModel provinceModel) {
        mProvinceModel = provinceModel;
    }

    public LinkedList<CityBean> getCities() {
        if (mCities == null) {
            mCities = new LinkedList<>();
        }
        return mCities;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach this province.
     * Null becomes an empty list.
     */
    public void setCities(LinkedList<CityBean> cities) {
        if (cities == null) {
            mCities = new LinkedList<>();
        } else {
            mCities = new LinkedList<>(cities);
        }
    }

    public boolean hasCities() {
        return mCities != null && !mCities.isEmpty();
    }

    public int getCityCount() {
        return mCities != null && !mCities.isEmpty() ? mCities.size() : 0;
    }

    /**
     * Returns null when there are no cities. Otherwise n must be within 0..size-1, or
     * LinkedList.get throws IndexOutOfBoundsException.
     */
    public CityBean getCity(int n) {
        return mCities != null && !mCities.isEmpty() ? mCities.get(n) : null;
    }

    public void addCityToFirst(CityBean city) {
        if (mCities == null) {
            mCities = new LinkedList<>();
        }
        mCities.addFirst(city);
    }

    public void addCity(CityBean city) {
        if (mCities == null) {
            mCities = new LinkedList<>();
        }
        mCities.add(city);
    }

    /**
     * The model's ids are cast to int here and in getProvinceId.
     */
    public int getCountryId() {
        return (int) mProvinceModel.getCountryID();
    }

    public int getProvinceId() {
        return (int) mProvinceModel.getProvinceID();
    }

    public void setProvincePosition(int provincePosition) {
        mProvincePosition = provincePosition;
    }

    public int getProvincePosition() {
        return mProvincePosition;
    }

    /**
     * Falls back to "" so a missing name never prints as "null".
     */
    @Override
    public String toString() {
        return !TextUtils.isEmpty(mProvinceModel.getProvinceName()) ? mProvinceModel.getProvinceName() : "";
    }

    @Override
    protected String getNameByZH() {
        return mProvinceModel.getProvinceName();
    }

    @Override
    protected String getNameByUS() {
        return mProvinceModel.getProvinceNameUs();
    }

    @Override
    protected String getNameByTW() {
        return mProvinceModel.getProvinceNameTw();
    }
}

/*
 * Wraps a stored DistrictModel, reading its country, province, city and district ids and
 * per-language names, and carries a list position that the caller sets.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import callara.client.android.library.db.dao.DistrictModel;

import java.io.Serializable;

public class DistrictBean extends LanguageBean implements Serializable{
    private static final long serialVersionUID = -5358355464360840609L;
    private DistrictModel mDistrictModel;
    private int mDistrictPosition;

    public DistrictBean(DistrictModel districtModel) {
        this.mDistrictModel = districtModel;
    }

    /**
     * Each model id is narrowed to int with a cast.
     */
    public int getCountryId() {
        return (int) mDistrictModel.getCountryID();
    }

    public int getProvinceId() {
        return (int) mDistrictModel.getProvinceID();
    }

    public int getCityId() {
        return (int) mDistrictModel.getCityID();
    }

    public int getDistrictId() {
        return (int) mDistrictModel.getDistrictID();
    }

    /**
     * Stored only; nothing here computes it from the district's place in a CityBean list.
     */
    public void setDistrictPosition(int position) {
        mDistrictPosition = position;
    }

    public int getDistrictPosition() {
        return mDistrictPosition;
    }

    /**
     * Returns "" when the model's name is null or empty.
     */
    @Override
    public String toString() {
        return !TextUtils.isEmpty(mDistrictModel.getName()) ? mDistrictModel.getName() : "";
    }

    @Override
    protected String getNameByZH() {
        return mDistrictModel.getName();
    }

    @Override
    protected String getNameByUS() {
        return mDistrictModel.getNameUs();
    }

    @Override
    protected String getNameByTW() {
        return mDistrictModel.getNameTw();
    }
}

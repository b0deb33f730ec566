/*
 * Holds one city row from the bundled country database: its country, province and city ids and its
 * name in three language variants. Instances are Serializable, and getNameByLanguage picks the
 * variant that matches the current app language.
 */
package callara.client.android.library.db.dao;

import callara.client.android.library.utils.LanguageUtil;

import java.io.Serializable;

public class CityModel implements Serializable {
    /**
     * Set explicitly so that compatible field changes do not alter the computed class id and break
     * reading of serialized instances.
     */
    private static final long serialVersionUID = 580887004564849450L;

    private Long _id;
    private long countryID;
    private long provinceID;
    private long cityID;
    private String name;
    private String nameTw;
    private String nameUs;

    public CityModel() {}

    public CityModel(Long _id) {
        this._id = _id;
    }

    public CityModel(Long _id, long countryID, long provinceID, long cityID, String name, String nameTw, String nameUs) {
        this._id = _id;
        this.countryID = countryID;
        this.provinceID = provinceID;
        this.cityID = cityID;
        this.name = name;
        this.nameTw = nameTw;
        this.nameUs = nameUs;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getCountryID() {
        return countryID;
    }

    public void setCountryID(long countryID) {
        this.countryID = countryID;
    }

    public long getProvinceID() {
        return provinceID;
    }

    public void setProvinceID(long provinceID) {
        this.provinceID = provinceID;
    }

    public long getCityID() {
        return cityID;
    }

    public void setCityID(long cityID) {
        this.cityID = cityID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameTw() {
        return nameTw;
    }

    public void setNameTw(String nameTw) {
        this.nameTw = nameTw;
    }

    public String getNameUs() {
        return nameUs;
    }

    public void setNameUs(String nameUs) {
        this.nameUs = nameUs;
    }

    /**
     * Compares LanguageUtil.getCurrentLanguage() exactly: "en" returns nameUs, "zh-tw" returns
     * nameTw, and anything else, such as "fr" or null, returns name. The chosen variant may itself
     * be null if that field was never set.
     */
    public String getNameByLanguage(){
        String currentLanguage= LanguageUtil.getCurrentLanguage();
        if("en".equals(currentLanguage)) {
            return getNameUs();
        }else if("zh-tw".equals(currentLanguage)){
            return getNameTw();
        }
        return getName();
    }

}

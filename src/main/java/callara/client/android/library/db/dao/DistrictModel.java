/*
 * Serializable holder for one district row, with country, province, city and district ids plus a
 * default, a Tw and a Us name. getNameByLanguage picks which name to show.
 */
package callara.client.android.library.db.dao;

import callara.client.android.library.utils.LanguageUtil;

import java.io.Serializable;

public class DistrictModel implements Serializable {

    /**
     * A fixed id keeps earlier serialized instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = -4104509708734121473L;

    /**
     * The only nullable id; it stays null until a key is assigned.
     */
    private Long _id;
    /**
     * The four id fields are primitive long, so they are 0, not null, until set.
     */
    private long countryID;
    private long provinceID;
    private long cityID;
    private long districtID;
    private String name;
    private String nameTw;
    private String nameUs;
    
    public DistrictModel() {
    }

    /**
     * Only the key is set; the other ids stay 0 and the names stay null until the setters run.
     */
    public DistrictModel(Long _id) {
        this._id = _id;
    }

    /**
     * Arguments follow the same field order as the declarations above.
     */
    public DistrictModel(Long _id, long countryID, long provinceID, long cityID, long districtID,
            String name, String nameTw, String nameUs) {
        this._id = _id;
        this.countryID = countryID;
        this.provinceID = provinceID;
        this.cityID = cityID;
        this.districtID = districtID;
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

    public long getDistrictID() {
        return districtID;
    }

    public void setDistrictID(long districtID) {
        this.districtID = districtID;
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
     * Exact match on "en" or "zh-tw" selects nameUs or nameTw; any other value, including null,
     * returns name. For example, "zh-TW" returns name because the comparison is case-sensitive.
     */
    public String getNameByLanguage() {
        String currentLanguage = LanguageUtil.getCurrentLanguage();
        if ("en".equals(currentLanguage)) {
            return getNameUs();
        } else if ("zh-tw".equals(currentLanguage)) {
            return getNameTw();
        } else {
            return getName();
        }
    }
}

/*
 * Holds one province row for ProvinceModelDao and chooses which of its three names to show for the
 * current language. It is Serializable, so it can be passed whole where Java serialization is
 * used.
 */
package callara.client.android.library.db.dao;

import callara.client.android.library.utils.LanguageUtil;

import java.io.Serializable;

/**
 * Province row carrying the id of its country, plus its name in three variants.
 */
public class ProvinceModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized objects readable after compatible changes.
     * Changing it makes them fail to deserialize.
     */
    private static final long serialVersionUID = -3120917476105566184L;

    /**
     * _id is the local row key and stays null until ProvinceModelDao inserts the row. provinceID
     * is a separate value in its own column.
     */
    private Long _id;
    private long countryID;
    private long provinceID;
    private String provinceName;
    private String provinceNameTw;
    private String provinceNameUs;

    public ProvinceModel() {}

    public ProvinceModel(Long _id) {
        this._id = _id;
    }

    public ProvinceModel(Long _id, long countryID, long provinceID, String provinceName, String provinceNameTw, String provinceNameUs) {
        this._id = _id;
        this.countryID = countryID;
        this.provinceID = provinceID;
        this.provinceName = provinceName;
        this.provinceNameTw = provinceNameTw;
        this.provinceNameUs = provinceNameUs;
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

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getProvinceNameTw() {
        return provinceNameTw;
    }

    public void setProvinceNameTw(String provinceNameTw) {
        this.provinceNameTw = provinceNameTw;
    }

    public String getProvinceNameUs() {
        return provinceNameUs;
    }

    public void setProvinceNameUs(String provinceNameUs) {
        this.provinceNameUs = provinceNameUs;
    }

    /**
     * Same rule as CityModel: "en" gives provinceNameUs, "zh-tw" provinceNameTw, anything else
     * provinceName.
     */
    public String getNameByLanguage(){
        // Matching is exact and case-sensitive. "zh-tw" gives provinceNameTw, but "zh-TW" or a
        // null language falls through to provinceName.
        String currentLanguage= LanguageUtil.getCurrentLanguage();
        if("en".equals(currentLanguage)) {
            return getProvinceNameUs();
        }else if("zh-tw".equals(currentLanguage)){
            return getProvinceNameTw();
        }
        return getProvinceName();
    }
}

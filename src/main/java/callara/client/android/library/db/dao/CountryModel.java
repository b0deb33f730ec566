/*
 * Serializable holder for one row of the countries table, carrying a default, a Tw and a Us name
 * plus a country code. getNameByLanguage chooses which name to show from the current language.
 */
package callara.client.android.library.db.dao;

import callara.client.android.library.utils.LanguageUtil;

import java.io.Serializable;

public class CountryModel implements Serializable {

    /**
     * A fixed id lets instances serialized earlier still deserialize as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 8849552514498919955L;

    private Long _id;
    private long countryID;
    /**
     * A Long wrapper rather than long, because the cityID column is the only nullable id column in
     * CountryModelDao's table.
     */
    private Long cityID;
    private String name;
    private String nameTw;
    private String nameUs;
    
    /**
     * Stored in a NOT NULL column, so it must be non-null before the entity is inserted.
     */
    private String countryCode;
    
    public CountryModel() {
    }

    public CountryModel(Long _id) {
        this._id = _id;
    }

    public CountryModel(Long _id, long countryID, Long cityID, String name, String nameTw,
            String nameUs, String countryCode) {
        this._id = _id;
        this.countryID = countryID;
        this.cityID = cityID;
        this.name = name;
        this.nameTw = nameTw;
        this.nameUs = nameUs;
        this.countryCode = countryCode;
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

    public Long getCityID() {
        return cityID;
    }

    public void setCityID(Long cityID) {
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

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Compares exactly against "en" and "zh-tw". Any other value, including null or "zh-TW" with
     * different case, falls back to name. Calling equals on the literal keeps a null language from
     * throwing.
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

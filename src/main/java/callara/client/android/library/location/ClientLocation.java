package callara.client.android.library.location;

import android.text.TextUtils;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.db.dao.CountryModel;
import callara.client.android.library.db.dao.DistrictModel;
import callara.client.android.library.db.dao.ProvinceModel;

import java.io.Serializable;

/**
 * A place given by the ids of the bundled region database (country, province, city, district),
 * with the position it was found at. Names are looked up from the ids, in the app's language.
 */
public class ClientLocation implements Serializable {
    private static final long serialVersionUID = 2911569218409556736L;

    /**
     * Country id of China in the region database.
     */
    public static final int COUNTRY_ID_CHINA = 1;

    private int countryId;
    private int provinceId;
    private int cityId;
    private int districtId;
    private double latitude;
    private double longitude;

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Latitude as the server expects it: degrees × 1,000,000.
     */
    public long getLongLat() {
        return (long) (latitude * 1E06);
    }

    /**
     * Longitude as the server expects it: degrees × 1,000,000.
     */
    public long getLongLng() {
        return (long) (longitude * 1E06);
    }

    public boolean isChina() {
        return countryId == COUNTRY_ID_CHINA;
    }

    private CountryModel getCountry() {
        return ProvinceController.getInstance().getCountryByCountryIdSync(AccountManager.getInstance().getLoginAccount(), countryId);
    }

    public ProvinceModel getProvince() {
        return ProvinceController.getInstance().getProvinceByIdSync(AccountManager.getInstance().getLoginAccount(), provinceId);
    }

    public CityModel getCity() {
        return ProvinceController.getInstance().getCityByIdSync(AccountManager.getInstance().getLoginAccount(), cityId);
    }

    public DistrictModel getDistrict() {
        return ProvinceController.getInstance().getDistrictByIdSync(AccountManager.getInstance().getLoginAccount(), districtId);
    }

    /**
     * Each name is null when its id is unset (0 or below) or not found.
     */
    public String getCountryName() {
        CountryModel country = countryId > 0 ? getCountry() : null;
        return country == null ? null : country.getNameByLanguage();
    }

    public String getProvinceName() {
        ProvinceModel province = provinceId > 0 ? getProvince() : null;
        return province == null ? null : province.getNameByLanguage();
    }

    public String getCityName() {
        CityModel city = cityId > 0 ? getCity() : null;
        return city == null ? null : city.getNameByLanguage();
    }

    public String getDistrictName() {
        DistrictModel district = districtId > 0 ? getDistrict() : null;
        return district == null ? null : district.getNameByLanguage();
    }

    /**
     * The known names from province down to district, separated by spaces, e.g. "Guangdong
     * Shenzhen". Used as the address text of a post.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String name : new String[]{getProvinceName(), getCityName(), getDistrictName()}) {
            if (!TextUtils.isEmpty(name)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(name);
            }
        }
        return sb.toString();
    }
}

// Stand-in for the AMap search SDK (not served by any registry): a reverse geocoding answer.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String mFormatAddress;
    private final String mCity;
    private final String mDistrict;

    RegeocodeAddress(String formatAddress, String city, String district) {
        mFormatAddress = formatAddress;
        mCity = city;
        mDistrict = district;
    }

    public String getFormatAddress() {
        return mFormatAddress;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }
}

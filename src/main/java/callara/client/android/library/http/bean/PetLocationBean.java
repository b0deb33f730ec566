/*
 * Holds a pet's reported location, with coordinates as integers scaled by a million. It also
 * carries status and locating-method codes, accuracy, address, Bluetooth state and battery
 * percentage.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.utils.PetStringUtil;

import dravidor.client.android.controller.R;

/**
 * 宠物地理位置对象
 */
public class PetLocationBean {
    /**
     * 宠物ID
     */
    public long petId;
    /**
     * 当前 状态 1:最新数据 2:历史数据
     */
    public int status;
    /**
     * 当前定位方式 1:GPS 2:WI-FI 3:手机基站
     */
    private int type;
    /**
     * 宠物最近一次上传数据的时间,以时间戳计算
     */
    public long lastLocationTime;
    /**
     * 宠物定位点纬度,保存成整型(实际纬度* 1e6)
     */
    public long lat;
    /**
     * 宠物定位点经度,保存成整型(实际经度* 1e6)
     */
    public long lng;
    /**
     * 精度
     */
    public int accuracy;
    /**
     * 宠物定位点详细地址 ;老用户该字符串为空
     */
    public String address;
    /**
     * 蓝牙状态 1:开启 0:关闭
     */
    public int blueToothStatus;
    /**
     * 宠物电量百分比
     */
    public int electricity;

    /**
     * 是否是最新数据
     */
    public boolean isNewdata() {
        return status == 1;
    }
    /**
     * Divides in float before widening to double, so for example 121473701 yields about 121.47.
     */
    public double getLat() {
        return ((lat) / 1e6f);
    }

    public double getLng() {
        return ((lng) / 1e6f);
    }

    /**
     * Maps method codes 1 and 2 to fixed labels and code 3 to a localized string resource; any
     * other code yields an empty string.
     */
    public String getType() {
        if(type == 1) return "GPS";
        if(type == 2) return "WIFI";
        if(type == 3) return PetStringUtil.getString(R.string.base_station);
        return "";
    }
}

/*
 * Gathers the device, network, carrier, app build, user and location fields that form the body of
 * the login statistics request; the class has no logic, so a caller fills each public field
 * itself.
 */
package callara.client.android.library.bean;

/**
 * Body of the login statistics request
 */
public class LoginStatisticsBean {
    public int code;
    public long ycid;
    public String mac;
    public int plat;
    public String osVersion;
    public String language;
    public String deviceName;
    public String dpi;
    public String net;
    public int packetId;
    public int appVersion;
    public String openUuid;
    public String imsi;
    public String carrier;
    public long uid;
    public long cityId;
    public int appId;
    public int ram;
    public int buildCode;
}

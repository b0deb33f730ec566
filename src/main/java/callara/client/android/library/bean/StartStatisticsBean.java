package callara.client.android.library.bean;

/**
 * Body of the statistics start (activation) request.
 */
public class StartStatisticsBean {

    public long code;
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
    /**
     * 1: started logged in, 2: not logged in
     */
    public int auto;
}

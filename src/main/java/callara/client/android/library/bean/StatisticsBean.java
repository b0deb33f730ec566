package callara.client.android.library.bean;

/**
 * One statistics event (ordinary or crash) kept until it is uploaded.
 */
public class StatisticsBean {

    /**
     * 10002: ordinary event, 10003: crash
     */
    public long code;
    public long ycid;
    public long uid;
    public int eventId;
    public String eventCode;
    public String keyValues;
    public int eventNum;
    public long time;
    public String openUuid;
    public int appId;
    public int plat;
    public int packetId;
    public int appVersion;
    public String title;
    public String describ;
    public String trace;
}

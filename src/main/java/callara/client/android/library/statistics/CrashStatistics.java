package callara.client.android.library.statistics;

/**
 * A crash report: stored with the buffered events and uploaded at once.
 */
public class CrashStatistics extends BaseStatistics {

    public long uid;
    public long time;
    public String title;
    public String describ;
    public String trace;
}

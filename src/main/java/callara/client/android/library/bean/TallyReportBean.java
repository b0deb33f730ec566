package callara.client.android.library.bean;

/**
 * The total of one tally category in a report.
 */
public class TallyReportBean {

    public String name;
    public String icon;
    /**
     * Colour without "#", e.g. "ff8800".
     */
    public String color;
    public long money;
    /**
     * Share of the report total, computed by the screen.
     */
    public float percent;
}

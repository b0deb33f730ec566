package callara.client.android.library.bean;

/**
 * A list entry shown under a date heading (SampleDataItem).
 */
public abstract class BaseDateBean {

    public abstract long getDate();

    /**
     * Whether the heading shows the year as well.
     */
    public abstract boolean isDisplayYear();
}

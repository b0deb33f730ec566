package callara.client.android.library.bean;

import java.util.List;

/**
 * Result of the statistics start request: the statistics id and the disabled event ids.
 */
public class StartStatisticsResultBean {

    /**
     * 200 on success.
     */
    public int status;
    public long ycid;
    public List<Integer> disabled;
}

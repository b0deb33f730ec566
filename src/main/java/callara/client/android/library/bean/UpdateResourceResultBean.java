package callara.client.android.library.bean;

/**
 * Whether a resource has a newer version on the server.
 */
public class UpdateResourceResultBean {

    public int type;
    /**
     * 1: a newer version exists
     */
    public int status;
    public long updateTime;
}

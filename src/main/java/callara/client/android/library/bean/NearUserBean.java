package callara.client.android.library.bean;

/**
 * A user near the current location, as listed by the near-users screens.
 */
public class NearUserBean extends UserBean {

    /**
     * Distance to the current user in metres.
     */
    public int distance;
}

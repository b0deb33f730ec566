package callara.client.android.library.bean;

/**
 * Id of a walk the server created.
 */
public class WalkIdBean {

    public long walkId;
}

package callara.client.android.library.bean;

/**
 * A user who liked one of my posts
 */
public class LikeUserBean {
    public UserBean user;
    public DynamicBean post;
    public long createTime;
}

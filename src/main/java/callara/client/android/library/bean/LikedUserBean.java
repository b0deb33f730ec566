/*
 * Pairs a user who liked something with the time of the like.
 */
package callara.client.android.library.bean;

public class LikedUserBean {
    public UserBean user;
    public long createTime;
}

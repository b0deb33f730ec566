package callara.client.android.library.bean;

/**
 * A mutual follower on Weibo.
 */
public class SinaFriendBean {

    public long id;
    public String name;
    public String remark;
    public String profile_image_url;
}

package callara.client.android.library.bean;

/**
 * A comment on the user's adoption post.
 */
public class UserAdoptCommentBean {

    public long adoptId;
    public long reviewId;
    public int reviewType;
    public String content;
    public String url;
    public long createTime;
}

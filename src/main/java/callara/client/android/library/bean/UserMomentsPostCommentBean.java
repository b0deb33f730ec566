package callara.client.android.library.bean;

/**
 * A comment on the user's moment post.
 */
public class UserMomentsPostCommentBean {

    public long postId;
    public long reviewId;
    /**
     * Kind of post: 1 and 3 show as text, 4 with an image.
     */
    public int type;
    public int reviewType;
    public String title;
    public String reply;
    public String url;
    public long createTime;
}

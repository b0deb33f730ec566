package callara.client.android.library.bean;

/**
 * A reply to the user's news review.
 */
public class UserNewsCommentBean {

    public long newsId;
    /**
     * 1: article, 2: picture set, 3: video
     */
    public int showType;
    public String content;
    public String reply;
    public long createTime;
}

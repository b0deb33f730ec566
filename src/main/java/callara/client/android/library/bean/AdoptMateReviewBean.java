package callara.client.android.library.bean;

/**
 * 领养 / 配对的评论
 */
public class AdoptMateReviewBean {
    public long reviewId;
    /**
     * 0 for a direct comment
     */
    public long toReviewId;
    public UserBean user;
    public UserBean atUser;
    public String content;
    public long reviewTime;
}

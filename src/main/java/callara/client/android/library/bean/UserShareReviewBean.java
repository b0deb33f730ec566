package callara.client.android.library.bean;

/**
 * A comment on the user's share.
 */
public class UserShareReviewBean {

    public long shareId;
    public long reviewId;
    /**
     * Kind of share: 1 and 3 show as text, 4 with an image.
     */
    public int shareType;
    public int reviewType;
    public String content;
    public String shareContent;
    public String url;
    public String attachment;
    public long createTime;
}

package callara.client.android.library.bean;

/**
 * A reply to the user's party review.
 */
public class UserPartyCommentBean {

    public long activityId;
    /**
     * 1: weekly, 3: text, 4: vote, others: debate
     */
    public int activityType;
    public String title;
    public String reply;
    public long createTime;
}

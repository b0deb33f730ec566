package callara.client.android.library.bean;

/**
 * A reply to a party review.
 */
public class PartyReviewReplyBean {

    public long id;
    public UserBean user;
    public UserBean atUser;
    public String content;
    public long replyTime;
}

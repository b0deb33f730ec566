package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A reply to a news review.
 */
public class NewsReviewReplyBean implements Serializable {

    public long reviewId;
    public UserBean user;
    public UserBean atUser;
    public String content;
    public long reviewTime;
}

/*
 * Serializable holder of one reply: a review id, its text, a long reviewTime, and two UserBean
 * references, user and atUser.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

import java.io.Serializable;

public class ArticleReviewReplyBean implements Serializable {
    private static final long serialVersionUID = 3143293983996876442L;

    public long reviewId;
    public String content;
    public long reviewTime;
    public UserBean user;
    public UserBean atUser;
}

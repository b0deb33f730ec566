/*
 * One reply as a Serializable object: long id, the replying user, an atUser, the content text and
 * a long replyTime.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

import java.io.Serializable;

public class MomentsPostReviewReplyBean implements Serializable {
    private static final long serialVersionUID = -1667253471795527749L;

    public long id;
    public UserBean user;
    public UserBean atUser;
    public String content;
    public long replyTime;
}

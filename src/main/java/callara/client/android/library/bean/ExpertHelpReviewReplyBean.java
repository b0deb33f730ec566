/*
 * Holds one reply under a help review: its author, the user replied to, text and reply time.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * 求助评论的回复
 */
public class ExpertHelpReviewReplyBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public UserBean user;
    /**
     * 被回复的用户
     */
    public UserBean atUser;
    public String content;
    public long replyTime;
}

/*
 * Holds one review with its author, optional reply target, replies, counters and the viewer's like
 * state.
 */
package callara.client.android.library.bean;

import java.util.List;

public class PartyReviewBean {
    public long id;
    public int type;
    public UserBean atUser;
    public UserBean user;
    public int cell;
    public long reviewTime;
    public boolean isHot;
    public String content;
    public List<PartyReviewReplyBean> replyList;

    public int likeCount;
    public int supported;
    public int replyCount;
    public int isLike;

    /**
     * Uses 1 for liked and 2 for not liked. The default 0 also reads as not liked.
     */
    public boolean isLike() {
        return isLike == 1;
    }

    public void setLike(boolean isLike) {
        if (isLike) {
            this.isLike = 1;
        } else {
            this.isLike = 2;
        }
    }
}

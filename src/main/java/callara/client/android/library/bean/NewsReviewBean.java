/*
 * Holds one comment on a news article, with its replies, reply target and counters. tag marks the
 * row kind and defaults to REVIEW_CONTENT; the other two tag constants name the latest and hot
 * review groups.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class NewsReviewBean implements Serializable {
    private static final long serialVersionUID = -5697258170055611739L;

    public static final int TAG_LATEST_REVIEW = 10;
    public static final int TAG_HOT_REVIEW = 11;
    public static final int REVIEW_CONTENT = 12;

    public long reviewId;
    public int likeNum;
    public long toReviewId;
    public long reviewTime;
    public int tag = REVIEW_CONTENT;
    public String content;
    public List<NewsReviewReplyBean> replyList;
    public UserBean atUser;
    public UserBean user;
    public int floor;
    public int replyCount;

    /**
     * Reads as liked only when 1. setLike writes 1 or 2, so not liked is 2 after a write but 0
     * before any write.
     */
    private int isLiked;

    public boolean isLiked() {
        return isLiked == 1;
    }

    public void setLike(boolean isLike) {
        this.isLiked = isLike ? 1 : 2;
    }
}

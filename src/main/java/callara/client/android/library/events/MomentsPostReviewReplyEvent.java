package callara.client.android.library.events;

import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;

/**
 * A posted reply: resultId is the id the server gave the reply, msg its text.
 */
public class MomentsPostReviewReplyEvent {

    public long momentsPostId;
    public long reviewId;
    public long resultId;
    public int type;
    public String msg;
    public MomentsPostReviewReplyBean reviewReplyBean;

    public MomentsPostReviewReplyEvent(long momentsPostId, long reviewId, long resultId, int type, String msg, MomentsPostReviewReplyBean reviewReplyBean) {
        this.momentsPostId = momentsPostId;
        this.reviewId = reviewId;
        this.resultId = resultId;
        this.type = type;
        this.msg = msg;
        this.reviewReplyBean = reviewReplyBean;
    }
}

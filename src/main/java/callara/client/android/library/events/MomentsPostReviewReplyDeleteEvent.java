/*
 * Carries three long ids, post, review and reply, in that constructor order; since all share one
 * type, swapped arguments still compile.
 */
package callara.client.android.library.events;

public class MomentsPostReviewReplyDeleteEvent {

    public long momentsPostId;
    public long momentsPostReviewId;
    public long momentsPostReviewReplyId;

    public MomentsPostReviewReplyDeleteEvent(long momentsPostId, long momentsPostReviewId, long momentsPostReviewReplyId) {
        this.momentsPostId = momentsPostId;
        this.momentsPostReviewId = momentsPostReviewId;
        this.momentsPostReviewReplyId = momentsPostReviewReplyId;
    }
}

/*
 * Event for deleting a review on a moments post, holding the post id, the review id and a count.
 */
package callara.client.android.library.events;

public class MomentsPostReviewDeleteEvent {
    public long momentsPostId;
    public long momentsPostReviewId;
    public int count;

    public MomentsPostReviewDeleteEvent(long momentsPostId, long momentsPostReviewId, int count) {
        this.momentsPostId = momentsPostId;
        this.momentsPostReviewId = momentsPostReviewId;
        // Stores one more than passed: a count of 4 is kept as 5.
        this.count = count + 1;
    }
}

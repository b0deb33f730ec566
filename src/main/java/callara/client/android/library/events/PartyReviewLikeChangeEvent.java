/*
 * Pairs a review id with a like flag, the same shape as NewsLikeChangeEvent but a distinct type.
 */
package callara.client.android.library.events;

public class PartyReviewLikeChangeEvent {

    public long reviewId;
    public boolean isLike;

    public PartyReviewLikeChangeEvent(long reviewId, boolean isLike) {
        this.reviewId = reviewId;
        this.isLike = isLike;
    }
}

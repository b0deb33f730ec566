/*
 * Carries a single review id, stored by the constructor.
 */
package callara.client.android.library.events;

public class MateReviewDeleteEvent {

    public long reviewId;

    public MateReviewDeleteEvent(long reviewId) {
        this.reviewId = reviewId;
    }
}

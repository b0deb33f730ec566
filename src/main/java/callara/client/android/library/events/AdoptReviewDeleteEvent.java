/*
 * Carries a single review id, set by the constructor.
 */
package callara.client.android.library.events;

public class AdoptReviewDeleteEvent {

    public long reviewId;

    public AdoptReviewDeleteEvent(long reviewId) {
        this.reviewId = reviewId;
    }
}

/*
 * Carries the id of a review, stored unchanged by the constructor.
 */
package callara.client.android.library.events;

public class ShopDeleteReviewEvent {

    public long reviewId;

    public ShopDeleteReviewEvent(long reviewId) {
        this.reviewId = reviewId;
    }
}

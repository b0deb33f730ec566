/*
 * Holds two long ids, reviewId and toReviewId, each defaulting to 0.
 */
package callara.client.android.library.http.bean;

public class AdoptMateReviewResultBean {
    public long reviewId;
    public long toReviewId;
}

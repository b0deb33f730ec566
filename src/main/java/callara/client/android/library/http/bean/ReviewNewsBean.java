/*
 * Holds id, reviewId and toReviewId as longs, plus an int floor.
 */
package callara.client.android.library.http.bean;

public class ReviewNewsBean {
    public long id;
    public long reviewId;
    public long toReviewId;
    public int floor;
}

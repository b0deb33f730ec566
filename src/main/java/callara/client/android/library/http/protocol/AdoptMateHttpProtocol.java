/*
 * Declares seventeen endpoints, all with the same two-argument shape. Since tag is the only query
 * parameter, every other input, such as which entry to read or change, has to travel inside the
 * FY_CLIENT body. Each method returns the answer directly rather than through a callback, so a
 * call waits for the round trip on the calling thread. The interface keeps no state and sets no
 * call order.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;

/**
 * The wire calls of HttpAdoptMateStore: each posts a framed FY_CLIENT to /adoptmate/<method> of its host,
 * with the controller's tag as a query parameter, and reads the FY_CLIENT answer.
 */
public interface AdoptMateHttpProtocol {

    @POST("/adoptmate/getAdoptList")
    FYPB.FY_CLIENT getAdoptList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Creating and changing an entry use two separate paths, this one and updateAdopt.
     */
    @POST("/adoptmate/publishAdopt")
    FYPB.FY_CLIENT publishAdopt(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/adoptmate/updateAdopt")
    FYPB.FY_CLIENT updateAdopt(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * The URL carries only tag, so the entry to fetch is named in the body.
     */
    @POST("/adoptmate/getAdoptDetail")
    FYPB.FY_CLIENT getAdoptDetail(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Writes a review; adoptDelReview removes one and getAdoptReviewList reads them back.
     */
    @POST("/adoptmate/adoptReview")
    FYPB.FY_CLIENT adoptReview(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/adoptmate/getAdoptReviewList")
    FYPB.FY_CLIENT getAdoptReviewList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * A status change has its own path, apart from updateAdopt.
     */
    @POST("/adoptmate/adoptUpdateStatus")
    FYPB.FY_CLIENT adoptUpdateStatus(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/adoptmate/adoptDelReview")
    FYPB.FY_CLIENT adoptDelReview(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * A separate path from getAdoptList; getMatePublishedList is its mate counterpart.
     */
    @POST("/adoptmate/getAdoptPublishedList")
    FYPB.FY_CLIENT getAdoptPublishedList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Start of the mate calls; most of them share a name pattern with one of the adopt calls
     * above.
     */
    @POST("/adoptmate/getMateList")
    FYPB.FY_CLIENT getMateList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/adoptmate/publishMate")
    FYPB.FY_CLIENT publishMate(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * As with getAdoptDetail, the entry can only be identified inside the body.
     */
    @POST("/adoptmate/getMateDetail")
    FYPB.FY_CLIENT getMateDetail(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Pairs with mateDelReview for removal and getMateReviewList for reading.
     */
    @POST("/adoptmate/mateReview")
    FYPB.FY_CLIENT mateReview(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/adoptmate/getMateReviewList")
    FYPB.FY_CLIENT getMateReviewList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/adoptmate/mateDelReview")
    FYPB.FY_CLIENT mateDelReview(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Deletes a mate entry itself, while mateDelReview handles its reviews.
     */
    @POST("/adoptmate/deleteMate")
    FYPB.FY_CLIENT deleteMate(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/adoptmate/getMatePublishedList")
    FYPB.FY_CLIENT getMatePublishedList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);
}

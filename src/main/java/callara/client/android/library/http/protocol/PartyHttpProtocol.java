/*
 * Binds each party operation to a POST under /party, with tag in the query and the FY_CLIENT
 * request as the body, and returns the decoded FY_CLIENT answer; no state is kept between calls.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;

/**
 * The wire calls of HttpPartyStore: each posts a framed FY_CLIENT to /party/<method> of its host,
 * with the controller's tag as a query parameter, and reads the FY_CLIENT answer.
 */
public interface PartyHttpProtocol {

    /**
     * The _3_0 suffix is part of the path string itself, so the server receives it exactly as
     * written.
     */
    @POST("/party/getPartyDetail_3_0")
    FYPB.FY_CLIENT getPartyDetail_3_0(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/party/getWeeklyDetail")
    FYPB.FY_CLIENT getWeeklyDetail(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/party/support")
    FYPB.FY_CLIENT support(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/party/review")
    FYPB.FY_CLIENT review(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/party/reply")
    FYPB.FY_CLIENT reply(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * These like and unlike paths are distinct from the news methods of the same names, because
     * the /party prefix in the string is what the server sees.
     */
    @POST("/party/likeReview")
    FYPB.FY_CLIENT likeReview(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/party/unlikeReview")
    FYPB.FY_CLIENT unlikeReview(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/party/getReviewList")
    FYPB.FY_CLIENT getReviewList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/party/getReviewReplyList")
    FYPB.FY_CLIENT getReviewReplyList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/party/reviewInfo")
    FYPB.FY_CLIENT reviewInfo(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/party/getPastWeeklyList")
    FYPB.FY_CLIENT getPastWeeklyList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);
}

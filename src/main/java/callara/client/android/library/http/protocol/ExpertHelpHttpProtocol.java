/*
 * Declares twenty-six endpoints, all with the same two-argument shape. Since tag is the only query
 * parameter, every id, search term and paging value has to travel inside the FY_CLIENT body. Each
 * method returns the answer directly, so the call waits on the calling thread for the round trip.
 * Writes and deletes come in three levels, help, review and reply, and the interface keeps no
 * state or call order between them.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;

/**
 * The wire calls of HttpExpertHelpStore: each posts a framed FY_CLIENT to /experthelp/<method> of its host,
 * with the controller's tag as a query parameter, and reads the FY_CLIENT answer.
 */
public interface ExpertHelpHttpProtocol {

    /**
     * All, essence and new help lists are three separate paths.
     */
    @POST("/experthelp/getAllHelpList")
    FYPB.FY_CLIENT getAllHelpList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/experthelp/getEssenceHelpList")
    FYPB.FY_CLIENT getEssenceHelpList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/experthelp/getNewHelpList")
    FYPB.FY_CLIENT getNewHelpList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * The help item to read is named in the body, not the URL.
     */
    @POST("/experthelp/getHelpDetail")
    FYPB.FY_CLIENT getHelpDetail(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * The path keeps the _3_5 suffix verbatim; the server path must match it exactly.
     */
    @POST("/experthelp/getReviewList_3_5")
    FYPB.FY_CLIENT getReviewList_3_5(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/experthelp/getHelpReviewReplyList")
    FYPB.FY_CLIENT getHelpReviewReplyList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Search sits apart from getHotKeyword and getSearchRecom, which are their own paths.
     */
    @POST("/experthelp/getHelpSearch")
    FYPB.FY_CLIENT getHelpSearch(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Deletes come in three levels: help, review and reply.
     */
    @POST("/experthelp/deleteHelp")
    FYPB.FY_CLIENT deleteHelp(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/experthelp/deleteHelpReview")
    FYPB.FY_CLIENT deleteHelpReview(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/experthelp/deleteHelpReply")
    FYPB.FY_CLIENT deleteHelpReply(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * The publish, review and reply writes match the three delete levels above.
     */
    @POST("/experthelp/publishHelp")
    FYPB.FY_CLIENT publishHelp(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/experthelp/reviewHelp")
    FYPB.FY_CLIENT reviewHelp(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/experthelp/replyHelp")
    FYPB.FY_CLIENT replyHelp(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Expert list and detail are two round trips; the expert to read goes in the body.
     */
    @POST("/experthelp/getExpertList")
    FYPB.FY_CLIENT getExpertList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/experthelp/getExpertDetail")
    FYPB.FY_CLIENT getExpertDetail(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/experthelp/reviewInfo")
    FYPB.FY_CLIENT reviewInfo(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Same Java name as CityServiceHttpProtocol.getCategoryList, but the /experthelp prefix makes
     * it a distinct endpoint.
     */
    @POST("/experthelp/getCategoryList")
    FYPB.FY_CLIENT getCategoryList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/experthelp/getCategoryInfo")
    FYPB.FY_CLIENT getCategoryInfo(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/experthelp/getRecommendList")
    FYPB.FY_CLIENT getRecommendList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * usefulReview and cancelUsefulReview are separate paths, with no pairing enforced here.
     */
    @POST("/experthelp/usefulReview")
    FYPB.FY_CLIENT usefulReview(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/experthelp/cancelUsefulReview")
    FYPB.FY_CLIENT cancelUsefulReview(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/experthelp/getRelativeList")
    FYPB.FY_CLIENT getRelativeList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * The review to accept is named inside the body.
     */
    @POST("/experthelp/acceptReview")
    FYPB.FY_CLIENT acceptReview(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/experthelp/getHotKeyword")
    FYPB.FY_CLIENT getHotKeyword(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/experthelp/getSearchRecom")
    FYPB.FY_CLIENT getSearchRecom(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * The user whose list is read can only be given in the body.
     */
    @POST("/experthelp/getUserHelpList")
    FYPB.FY_CLIENT getUserHelpList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);
}

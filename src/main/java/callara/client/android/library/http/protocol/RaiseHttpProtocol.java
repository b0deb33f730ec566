/*
 * Binds each raise operation to a POST under /raise, covering topic lists, article detail, reviews
 * and replies, learning records and history lists. Each call sends tag in the query and the
 * FY_CLIENT request as the body, and returns the decoded FY_CLIENT answer. No state is shared
 * between the methods and no call order is enforced.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;

/**
 * The wire calls of HttpRaiseStore: each posts a framed FY_CLIENT to /raise/<method> of its host,
 * with the controller's tag as a query parameter, and reads the FY_CLIENT answer.
 */
public interface RaiseHttpProtocol {

    @POST("/raise/topicList")
    FYPB.FY_CLIENT topicList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/trailTopicList")
    FYPB.FY_CLIENT trailTopicList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/topicDetail")
    FYPB.FY_CLIENT topicDetail(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/articleDetail")
    FYPB.FY_CLIENT articleDetail(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * articleReviewReplyList is declared before articleReviewList, but declaration order has no
     * effect on requests; each method maps to its own path alone.
     */
    @POST("/raise/articleReviewReplyList")
    FYPB.FY_CLIENT articleReviewReplyList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/articleReviewList")
    FYPB.FY_CLIENT articleReviewList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/articleReview")
    FYPB.FY_CLIENT articleReview(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/articleReply")
    FYPB.FY_CLIENT articleReply(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/trainLearned")
    FYPB.FY_CLIENT trainLearned(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * articleCostCoin is an ordinary POST like the rest. The interface checks no balance and
     * declares no retry, so a failed or repeated call is handled only by its caller.
     */
    @POST("/raise/articleCostCoin")
    FYPB.FY_CLIENT articleCostCoin(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/raiseIndex")
    FYPB.FY_CLIENT raiseIndex(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/businessHomeInfo")
    FYPB.FY_CLIENT businessHomeInfo(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/articleTodayList")
    FYPB.FY_CLIENT articleTodayList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/articleHistoryList")
    FYPB.FY_CLIENT articleHistoryList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/knowledgeCardHistoryList")
    FYPB.FY_CLIENT knowledgeCardHistoryList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);
}

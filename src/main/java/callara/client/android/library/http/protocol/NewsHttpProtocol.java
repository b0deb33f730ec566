/*
 * Binds each news operation, from category and article listings to reviews, replies, likes and
 * video plays, to a POST on its own path under /news. Each call sends tag as a query parameter and
 * the FY_CLIENT as the body, and returns the decoded FY_CLIENT answer. The interface keeps no
 * state and imposes no call order.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;

/**
 * The wire calls of HttpNewsStore: each posts a framed FY_CLIENT to /news/<method> of its host,
 * with the controller's tag as a query parameter, and reads the FY_CLIENT answer.
 */
public interface NewsHttpProtocol {

    @POST("/news/getNewsCates")
    FYPB.FY_CLIENT getNewsCates(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/news/getNewsCateNews")
    FYPB.FY_CLIENT getNewsCateNews(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/news/getNewsImageTextInfo")
    FYPB.FY_CLIENT getNewsImageTextInfo(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/news/getNewsReviewList")
    FYPB.FY_CLIENT getNewsReviewList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/news/getNewsReviewReplyList")
    FYPB.FY_CLIENT getNewsReviewReplyList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/news/reviewNews")
    FYPB.FY_CLIENT reviewNews(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/news/newsReply")
    FYPB.FY_CLIENT newsReply(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * likeReview and unlikeReview are separate paths, so the caller picks the direction by the
     * method it calls; nothing here stops a repeated like, or an unlike with no like before it.
     */
    @POST("/news/likeReview")
    FYPB.FY_CLIENT likeReview(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/news/unlikeReview")
    FYPB.FY_CLIENT unlikeReview(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/news/newsVideoPlay")
    FYPB.FY_CLIENT newsVideoPlay(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/news/getNewsVideoInfo")
    FYPB.FY_CLIENT getNewsVideoInfo(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/news/getNewsPicsInfo")
    FYPB.FY_CLIENT getNewsPicsInfo(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * The search words travel in the FY_CLIENT body, since tag is the only query parameter.
     */
    @POST("/news/getSearchNews")
    FYPB.FY_CLIENT getSearchNews(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/news/getRecommendNews")
    FYPB.FY_CLIENT getRecommendNews(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);
}

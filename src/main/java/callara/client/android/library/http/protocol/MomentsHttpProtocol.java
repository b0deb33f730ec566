/*
 * Maps each moments operation to its own POST path. A call on this interface becomes one request:
 * the path is the annotation string, the query holds tag, the body is the given FY_CLIENT, and the
 * decoded FY_CLIENT answer is the return value. The interface keeps no state, and nothing in it
 * fixes an order between calls. Every method has the same signature, so the compiler cannot tell
 * whether a request carries the fields a given path expects; that match rests on whoever builds
 * the FY_CLIENT.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;

/**
 * The wire calls of HttpMomentsStore: each posts a framed FY_CLIENT to /moments/<method> of its host,
 * with the controller's tag as a query parameter, and reads the FY_CLIENT answer.
 */
public interface MomentsHttpProtocol {

    /**
     * The path string, not the Java name, selects the endpoint: renaming a method leaves the wire
     * call unchanged, while editing the string sends the same request to a different path.
     */
    @POST("/moments/getMomentsHomePageList")
    FYPB.FY_CLIENT getMomentsHomePageList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/getMomentsRecommendPostsList")
    FYPB.FY_CLIENT getMomentsRecommendPostsList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/getAllMomentsList")
    FYPB.FY_CLIENT getAllMomentsList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/getNotJoinMomentsList")
    FYPB.FY_CLIENT getNotJoinMomentsList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/getJoinMomentsList")
    FYPB.FY_CLIENT getJoinMomentsList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/getMomentsDetail")
    FYPB.FY_CLIENT getMomentsDetail(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * joinMoments and quitMoments are two separate paths rather than one path with a flag, so the
     * caller chooses the action by choosing the method.
     */
    @POST("/moments/joinMoments")
    FYPB.FY_CLIENT joinMoments(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/quitMoments")
    FYPB.FY_CLIENT quitMoments(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/getMomentsPostList")
    FYPB.FY_CLIENT getMomentsPostList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/getMomentsPostDetail")
    FYPB.FY_CLIENT getMomentsPostDetail(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/getMomentsPostReviewList")
    FYPB.FY_CLIENT getMomentsPostReviewList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Reviews and replies go to separate paths, as do their deletions below; the text being posted
     * has to be inside the FY_CLIENT, since tag is the only other argument.
     */
    @POST("/moments/reviewMomentsPost")
    FYPB.FY_CLIENT reviewMomentsPost(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/replyMomentsPost")
    FYPB.FY_CLIENT replyMomentsPost(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/deleteMomentsPostReview")
    FYPB.FY_CLIENT deleteMomentsPostReview(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/deleteMomentsPostReply")
    FYPB.FY_CLIENT deleteMomentsPostReply(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/getMomentsPostReviewInfo")
    FYPB.FY_CLIENT getMomentsPostReviewInfo(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/getPostReviewReplyList")
    FYPB.FY_CLIENT getPostReviewReplyList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * The three publish calls differ only in path; any text, image or video content must already
     * be in the request, since the signature carries nothing else.
     */
    @POST("/moments/publishTextPost")
    FYPB.FY_CLIENT publishTextPost(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/publishImagesPost")
    FYPB.FY_CLIENT publishImagesPost(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/publishVideoPost")
    FYPB.FY_CLIENT publishVideoPost(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/getTopicDetail")
    FYPB.FY_CLIENT getTopicDetail(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/supportTopicVoteTool")
    FYPB.FY_CLIENT supportTopicVoteTool(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/joinTopic")
    FYPB.FY_CLIENT joinTopic(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/quitTopic")
    FYPB.FY_CLIENT quitTopic(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/getTopicPostList")
    FYPB.FY_CLIENT getTopicPostList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Search terms travel in the body, not the URL, because tag is the only query parameter these
     * methods declare.
     */
    @POST("/moments/searchPosts")
    FYPB.FY_CLIENT searchPosts(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/searchTopic")
    FYPB.FY_CLIENT searchTopic(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/getHotTopicList")
    FYPB.FY_CLIENT getHotTopicList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/getTagList")
    FYPB.FY_CLIENT getTagList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/publishArticle")
    FYPB.FY_CLIENT publishArticle(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/moments/getTopciList")
    FYPB.FY_CLIENT getTopciList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);
}

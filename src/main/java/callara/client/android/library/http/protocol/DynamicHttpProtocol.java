/*
 * Declares twenty-two endpoints, all with the same two-argument shape. Because tag is the only
 * query parameter, any ids, paging values or content for a call must be packed into the FY_CLIENT
 * body. Each method returns the answer directly, so the call waits on the calling thread for the
 * round trip. The interface keeps no state; paired calls such as like and unlike are independent
 * requests with no order enforced here.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;

/**
 * The wire calls of HttpDynamicStore: each posts a framed FY_CLIENT to /dynamic/<method> of its host,
 * with the controller's tag as a query parameter, and reads the FY_CLIENT answer.
 */
public interface DynamicHttpProtocol {

    /**
     * Text, image and video shares each have their own path rather than one add call with a type
     * field.
     */
    @POST("/dynamic/addTextShare")
    FYPB.FY_CLIENT addTextShare(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/dynamic/addImagesShare")
    FYPB.FY_CLIENT addImagesShare(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/dynamic/addVideoShare")
    FYPB.FY_CLIENT addVideoShare(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/dynamic/choiceDynamics")
    FYPB.FY_CLIENT choiceDynamics(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/dynamic/getDynamicLikes")
    FYPB.FY_CLIENT getDynamicLikes(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * The item to delete is named in the body, since the URL carries only tag.
     */
    @POST("/dynamic/deleteDynamic")
    FYPB.FY_CLIENT deleteDynamic(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/dynamic/myDynamics")
    FYPB.FY_CLIENT myDynamics(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * dynamicRecommendList is followed by four narrower dynamicRecommend paths, each a separate
     * endpoint.
     */
    @POST("/dynamic/dynamicRecommendList")
    FYPB.FY_CLIENT dynamicRecommendList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/dynamic/dynamicRecommendBoysAndGirls")
    FYPB.FY_CLIENT dynamicRecommendBoysAndGirls(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/dynamic/dynamicRecommendNears")
    FYPB.FY_CLIENT dynamicRecommendNears(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/dynamic/dynamicRecommendNewPets")
    FYPB.FY_CLIENT dynamicRecommendNewPets(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/dynamic/dynamicRecommendStarDynamics")
    FYPB.FY_CLIENT dynamicRecommendStarDynamics(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/dynamic/dynamicLatest")
    FYPB.FY_CLIENT dynamicLatest(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/dynamic/circleArticleList")
    FYPB.FY_CLIENT circleArticleList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * A different path from dynamicRecommendStarDynamics despite the similar name.
     */
    @POST("/dynamic/recommendStars")
    FYPB.FY_CLIENT recommendStars(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * likeDynamic and unlikeDynamic are separate paths; the interface does not stop the same
     * request being sent twice.
     */
    @POST("/dynamic/likeDynamic")
    FYPB.FY_CLIENT likeDynamic(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/dynamic/unlikeDynamic")
    FYPB.FY_CLIENT unlikeDynamic(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Day and history rank lists are two separate paths.
     */
    @POST("/dynamic/getDayRankList")
    FYPB.FY_CLIENT getDayRankList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/dynamic/getHistoryRankList")
    FYPB.FY_CLIENT getHistoryRankList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Unread count read, separate from the list calls above.
     */
    @POST("/dynamic/getDynamicUnreadCount")
    FYPB.FY_CLIENT getDynamicUnreadCount(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Pairs with getSectionList; the section is identified only inside the body.
     */
    @POST("/dynamic/getSectionDetail")
    FYPB.FY_CLIENT getSectionDetail(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/dynamic/getSectionList")
    FYPB.FY_CLIENT getSectionList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);
}

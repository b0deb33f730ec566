/*
 * Declares twenty-six endpoints, all with the same two-argument shape. Because tag is the only
 * query parameter, every other input must sit in the FY_CLIENT body, so two calls to the same path
 * differ only by their bodies. Each method returns the answer directly, so a call waits for the
 * round trip on the calling thread. The interface holds no state and fixes no order between calls;
 * where a flow spans two calls, such as asking for a code and then checking it, the caller must
 * issue them in turn.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;

/**
 * The wire calls of HttpBusinessStore: each posts a framed FY_CLIENT to /business/<method> of its host,
 * with the controller's tag as a query parameter, and reads the FY_CLIENT answer.
 */
public interface BusinessHttpProtocol {

    @POST("/business/updateResource")
    FYPB.FY_CLIENT updateResource(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * List and Info paths come in pairs, here for stickers and below for video stickers.
     */
    @POST("/business/stickerCategoryList")
    FYPB.FY_CLIENT stickerCategoryList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/business/stickerCategoryInfo")
    FYPB.FY_CLIENT stickerCategoryInfo(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Video stickers use their own pair of paths, separate from the plain sticker pair above.
     */
    @POST("/business/videoStickerCategoryList")
    FYPB.FY_CLIENT videoStickerCategoryList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/business/videoStickerCategoryInfo")
    FYPB.FY_CLIENT videoStickerCategoryInfo(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/business/videoMusicList")
    FYPB.FY_CLIENT videoMusicList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * getSsoAuthList and getSsoToken are two separate round trips.
     */
    @POST("/business/getSsoAuthList")
    FYPB.FY_CLIENT getSsoAuthList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/business/getSsoToken")
    FYPB.FY_CLIENT getSsoToken(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/business/getConfigure")
    FYPB.FY_CLIENT getConfigure(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/business/checkVersion")
    FYPB.FY_CLIENT checkVersion(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Phone and email codes each have their own request and check paths.
     */
    @POST("/business/getVerifyCode")
    FYPB.FY_CLIENT getVerifyCode(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/business/getEmailVerifyCode")
    FYPB.FY_CLIENT getEmailVerifyCode(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Checks a code obtained through getVerifyCode.
     */
    @POST("/business/checkVerifyCode")
    FYPB.FY_CLIENT checkVerifyCode(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * The email check path is checkEmailCode, not checkEmailVerifyCode, so the path must be copied
     * exactly when it is referenced elsewhere.
     */
    @POST("/business/checkEmailCode")
    FYPB.FY_CLIENT checkEmailCode(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * daySign and signIn are distinct paths; the shared sign wording does not make them aliases.
     */
    @POST("/business/daySign")
    FYPB.FY_CLIENT daySign(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/business/languageUpdate")
    FYPB.FY_CLIENT languageUpdate(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/business/report")
    FYPB.FY_CLIENT report(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/business/getAdvertising")
    FYPB.FY_CLIENT getAdvertising(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Start of the sign group, which runs through signRecommendCoinGoodsList.
     */
    @POST("/business/signRewardList")
    FYPB.FY_CLIENT signRewardList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/business/signIn")
    FYPB.FY_CLIENT signIn(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/business/signRecommendTaskList")
    FYPB.FY_CLIENT signRecommendTaskList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/business/signRecommendCoinGoodsList")
    FYPB.FY_CLIENT signRecommendCoinGoodsList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Any target for the share must be named inside the body, since the URL holds only tag.
     */
    @POST("/business/shareToThird")
    FYPB.FY_CLIENT shareToThird(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Only tag goes in the URL; whatever the token is for must be described in the body.
     */
    @POST("/business/getUploadToken")
    FYPB.FY_CLIENT getUploadToken(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/business/getWeather")
    FYPB.FY_CLIENT getWeather(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * The search terms ride in the body, since no query parameter besides tag is declared.
     */
    @POST("/business/searchPOI")
    FYPB.FY_CLIENT searchPOI(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);
}

/*
 * Binds each shop operation, covering coin and task lists, invite codes, diamond lists, payment
 * orders and mall scenes, to a POST under /shop. Each call sends tag in the query and the
 * FY_CLIENT as the body, and returns the decoded FY_CLIENT answer.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;

/**
 * The wire calls of HttpShopStore: each posts a framed FY_CLIENT to /shop/<method> of its host,
 * with the controller's tag as a query parameter, and reads the FY_CLIENT answer.
 */
public interface ShopHttpProtocol {

    @POST("/shop/getUserTaskStatusList")
    FYPB.FY_CLIENT getUserTaskStatusList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/shop/getUserCoinHistoryList")
    FYPB.FY_CLIENT getUserCoinHistoryList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * The invite code travels in the body, because tag is the only query parameter.
     */
    @POST("/shop/useInviteCode")
    FYPB.FY_CLIENT useInviteCode(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/shop/getTaskInfo")
    FYPB.FY_CLIENT getTaskInfo(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/shop/getDiamondList")
    FYPB.FY_CLIENT getDiamondList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Each payment channel, Alipay, WeChat Pay and Unicom, has its own order path, so the caller
     * picks the channel by picking the method; all three share the same signature.
     */
    @POST("/shop/createAliPayOrder")
    FYPB.FY_CLIENT createAliPayOrder(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/shop/createWechatPayOrder")
    FYPB.FY_CLIENT createWechatPayOrder(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/shop/createUnicomPayOrder")
    FYPB.FY_CLIENT createUnicomPayOrder(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/shop/prepayment")
    FYPB.FY_CLIENT prepayment(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/shop/getMallScenes")
    FYPB.FY_CLIENT getMallScenes(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);
}

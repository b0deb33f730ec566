package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;

/**
 * The wire calls of HttpGiftStore: each posts a framed FY_CLIENT to /gift/<method> of its host,
 * with the controller's tag as a query parameter, and reads the FY_CLIENT answer.
 */
public interface GiftHttpProtocol {

    @POST("/gift/giftList")
    FYPB.FY_CLIENT giftList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/gift/charmRank")
    FYPB.FY_CLIENT charmRank(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/gift/prideRank")
    FYPB.FY_CLIENT prideRank(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/gift/fansRank")
    FYPB.FY_CLIENT fansRank(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/gift/send")
    FYPB.FY_CLIENT send(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/gift/exchangeCoin")
    FYPB.FY_CLIENT exchangeCoin(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/gift/receives")
    FYPB.FY_CLIENT receives(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/gift/getMyGifts")
    FYPB.FY_CLIENT getMyGifts(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/gift/userGiftsWithPrice")
    FYPB.FY_CLIENT userGiftsWithPrice(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);
}

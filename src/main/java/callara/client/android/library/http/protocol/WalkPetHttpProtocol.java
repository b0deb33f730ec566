package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;

/**
 * The wire calls of HttpWalkPetStore: each posts a framed FY_CLIENT to /walkpet/<method> of its host,
 * with the controller's tag as a query parameter, and reads the FY_CLIENT answer.
 */
public interface WalkPetHttpProtocol {

    @POST("/walkpet/getWalkNearList")
    FYPB.FY_CLIENT getWalkNearList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/walkpet/getRecordList")
    FYPB.FY_CLIENT getRecordList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/walkpet/getWalkMaps")
    FYPB.FY_CLIENT getWalkMaps(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/walkpet/walkOpen")
    FYPB.FY_CLIENT walkOpen(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/walkpet/walkDelete")
    FYPB.FY_CLIENT walkDelete(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/walkpet/walkClose")
    FYPB.FY_CLIENT walkClose(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/walkpet/getWalkInfo")
    FYPB.FY_CLIENT getWalkInfo(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);
}

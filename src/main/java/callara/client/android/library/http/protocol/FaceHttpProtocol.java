package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;

/**
 * The wire calls of HttpFaceStore: each posts a framed FY_CLIENT to /face/<method> of its host,
 * with the controller's tag as a query parameter, and reads the FY_CLIENT answer.
 */
public interface FaceHttpProtocol {

    @POST("/face/faceCenterList")
    FYPB.FY_CLIENT faceCenterList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/face/getFaceBuyList")
    FYPB.FY_CLIENT getFaceBuyList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/face/getFaceDetail")
    FYPB.FY_CLIENT getFaceDetail(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/face/buyFace")
    FYPB.FY_CLIENT buyFace(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/face/deleteFace")
    FYPB.FY_CLIENT deleteFace(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/face/sequenceFace")
    FYPB.FY_CLIENT sequenceFace(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/face/getUseFaceList")
    FYPB.FY_CLIENT getUseFaceList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);
}

package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;

/**
 * The wire calls of HttpHardwareStore: each posts a framed FY_CLIENT to /hardware/<method> of its host,
 * with the controller's tag as a query parameter, and reads the FY_CLIENT answer.
 */
public interface HardwareHttpProtocol {

    @POST("/hardware/smartProductList")
    FYPB.FY_CLIENT smartProductList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);
}

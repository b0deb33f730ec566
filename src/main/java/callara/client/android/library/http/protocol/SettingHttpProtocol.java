package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;

/**
 * The wire calls of HttpSettingStore: each posts a framed FY_CLIENT to /setting/<method> of its host,
 * with the controller's tag as a query parameter, and reads the FY_CLIENT answer.
 */
public interface SettingHttpProtocol {

    @POST("/setting/getThemeList")
    FYPB.FY_CLIENT getThemeList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/setting/getMyList")
    FYPB.FY_CLIENT getMyList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/setting/exChange")
    FYPB.FY_CLIENT exChange(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);
}

package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;

/**
 * The wire calls of HttpShareStore: each posts a framed FY_CLIENT to /share/<method> of its host,
 * with the controller's tag as a query parameter, and reads the FY_CLIENT answer.
 */
public interface ShareHttpProtocol {

    @POST("/share/getShareInfo")
    FYPB.FY_CLIENT getShareInfo(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/share/getShareReviews")
    FYPB.FY_CLIENT getShareReviews(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/share/reviewShare")
    FYPB.FY_CLIENT reviewShare(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/share/deleteShareReview")
    FYPB.FY_CLIENT deleteShareReview(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/share/getRecommend")
    FYPB.FY_CLIENT getRecommend(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);
}

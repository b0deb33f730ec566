/*
 * Declares ten endpoints with one shared shape. Since tag is the only query parameter, ids,
 * filters and paging all have to ride inside the FY_CLIENT body. Calls return the answer directly,
 * waiting on the calling thread, and share no state between them.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;

/**
 * The wire calls of HttpCityServiceStore: each posts a framed FY_CLIENT to /cityservice/<method> of its host,
 * with the controller's tag as a query parameter, and reads the FY_CLIENT answer.
 */
public interface CityServiceHttpProtocol {

    @POST("/cityservice/searchBusiness")
    FYPB.FY_CLIENT searchBusiness(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Same Java name as ExpertHelpHttpProtocol.getCategoryList, but the /cityservice prefix makes
     * it a different endpoint.
     */
    @POST("/cityservice/getCategoryList")
    FYPB.FY_CLIENT getCategoryList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * List, info and map info are three separate round trips for business data.
     */
    @POST("/cityservice/getBusinessList")
    FYPB.FY_CLIENT getBusinessList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/cityservice/getBusinessInfo")
    FYPB.FY_CLIENT getBusinessInfo(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/cityservice/getBusinessMapInfo")
    FYPB.FY_CLIENT getBusinessMapInfo(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Reviews are read here and through getBusinessReviewInfo, added by publishReview and removed
     * by deleteReview.
     */
    @POST("/cityservice/getBusinessReviewList")
    FYPB.FY_CLIENT getBusinessReviewList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/cityservice/publishReview")
    FYPB.FY_CLIENT publishReview(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/cityservice/getBusinessReviewInfo")
    FYPB.FY_CLIENT getBusinessReviewInfo(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * The URL holds only tag, so any details for the check travel in the body.
     */
    @POST("/cityservice/checkError")
    FYPB.FY_CLIENT checkError(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Counterpart of publishReview; the review to remove is named in the body.
     */
    @POST("/cityservice/deleteReview")
    FYPB.FY_CLIENT deleteReview(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);
}

package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;

/**
 * The wire calls of HttpTallyStore: each posts a framed FY_CLIENT to /tally/<method> of its host,
 * with the controller's tag as a query parameter, and reads the FY_CLIENT answer.
 */
public interface TallyHttpProtocol {

    @POST("/tally/summaryReport")
    FYPB.FY_CLIENT summaryReport(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/tally/listTallybook")
    FYPB.FY_CLIENT listTallybook(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/tally/delTally")
    FYPB.FY_CLIENT delTally(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/tally/addCategory")
    FYPB.FY_CLIENT addCategory(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/tally/categoryList")
    FYPB.FY_CLIENT categoryList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/tally/updateTally")
    FYPB.FY_CLIENT updateTally(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/tally/addTally")
    FYPB.FY_CLIENT addTally(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/tally/delCategory")
    FYPB.FY_CLIENT delCategory(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);
}

/*
 * Binds each services operation, from pet and disease lists to games, nearby pets and users, and
 * medicine lists, to a POST under /services. Each call sends tag in the query and the FY_CLIENT as
 * the body, and returns the decoded FY_CLIENT answer; no state is shared between calls.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;

/**
 * The wire calls of HttpServicesStore: each posts a framed FY_CLIENT to /services/<method> of its host,
 * with the controller's tag as a query parameter, and reads the FY_CLIENT answer.
 */
public interface ServicesHttpProtocol {

    @POST("/services/getPetIntroduce")
    FYPB.FY_CLIENT getPetIntroduce(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/services/getDiseaseList")
    FYPB.FY_CLIENT getDiseaseList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * weightTest, ageConvert and, further down, getMedicineCalculate compute nothing in this
     * interface: the inputs go in the request and the result comes back in the FY_CLIENT answer.
     */
    @POST("/services/weightTest")
    FYPB.FY_CLIENT weightTest(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/services/ageConvert")
    FYPB.FY_CLIENT ageConvert(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/services/getAppList")
    FYPB.FY_CLIENT getAppList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/services/getGameList")
    FYPB.FY_CLIENT getGameList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/services/getFineGameList")
    FYPB.FY_CLIENT getFineGameList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/services/getGameDetail")
    FYPB.FY_CLIENT getGameDetail(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * getNearPets and getNearUsers take no location argument, so any position must already be in
     * the FY_CLIENT body.
     */
    @POST("/services/getNearPets")
    FYPB.FY_CLIENT getNearPets(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/services/getNearUsers")
    FYPB.FY_CLIENT getNearUsers(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/services/getKnowledgeList")
    FYPB.FY_CLIENT getKnowledgeList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/services/getMedicineCalculate")
    FYPB.FY_CLIENT getMedicineCalculate(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/services/getMedicineList")
    FYPB.FY_CLIENT getMedicineList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);
}

/*
 * Binds each professional operation to a POST under /professional, with tag in the query and the
 * FY_CLIENT request as the body, and returns the decoded FY_CLIENT answer; the interface holds no
 * state.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;

/**
 * The wire calls of HttpProfessionalStore: each posts a framed FY_CLIENT to /professional/<method> of its host,
 * with the controller's tag as a query parameter, and reads the FY_CLIENT answer.
 */
public interface ProfessionalHttpProtocol {

    @POST("/professional/getProfessionalDetail")
    FYPB.FY_CLIENT getProfessionalDetail(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/professional/getRecommendList")
    FYPB.FY_CLIENT getRecommendList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/professional/getTaskManager")
    FYPB.FY_CLIENT getTaskManager(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * setWork, setUnWork and giveUp are three separate paths rather than one call with a status
     * value, so the caller selects the change by the method it calls. The interface does not check
     * the current status first.
     */
    @POST("/professional/setWork")
    FYPB.FY_CLIENT setWork(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/professional/setUnWork")
    FYPB.FY_CLIENT setUnWork(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/professional/giveUp")
    FYPB.FY_CLIENT giveUp(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/professional/getAnswerHistoryList")
    FYPB.FY_CLIENT getAnswerHistoryList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/professional/getTaskList")
    FYPB.FY_CLIENT getTaskList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);
}

package callara.client.android.library.http.protocol;

import callara.client.android.library.bean.LoginStatisticsResultBean;
import callara.client.android.library.bean.StartStatisticsResultBean;
import callara.client.android.retrofit.http.Field;
import callara.client.android.retrofit.http.FormUrlEncoded;
import callara.client.android.retrofit.http.POST;

/**
 * The statistics server's calls: a form of the JSON body, its time and its signature
 * (HttpStatisticsStore signs body + "@" + when + "@"), answered in JSON.
 */
public interface StatisticsHttpProtocol {

    @FormUrlEncoded
    @POST("/statistics/start")
    StartStatisticsResultBean start(@Field("body") String body, @Field("when") long when, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("/statistics/login")
    LoginStatisticsResultBean login(@Field("body") String body, @Field("when") long when, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("/statistics/post")
    PostResult post(@Field("body") String body, @Field("when") long when, @Field("sign") String sign);

    /**
     * The answer of post; status 200 is success.
     */
    class PostResult {
        public int status;
    }
}

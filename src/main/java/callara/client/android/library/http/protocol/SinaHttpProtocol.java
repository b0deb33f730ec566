/*
 * Declares a single GET to the Weibo bilateral-friends path. Tag, access token, uid, page and
 * count all travel as URL query parameters, and the JSON reply becomes a GetSinaFriendsBean.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.bean.GetSinaFriendsBean;
import callara.client.android.retrofit.http.GET;
import callara.client.android.retrofit.http.Query;

/**
 * The Weibo API calls of HttpSinaStore, answered in JSON.
 */
public interface SinaHttpProtocol {

    @GET("/2/friendships/friends/bilateral.json")
    GetSinaFriendsBean getBilateral(@Query("tag") String tag, @Query("access_token") String accessToken, @Query("uid") String uid,
                                    @Query("page") int page, @Query("count") int count);
}

/*
 * Declares the user-related server routes as annotated interface methods that the HTTP layer turns
 * into calls. Every method, checked one by one, takes the same two arguments and returns the same
 * message type. The only thing that picks the server operation is therefore the path string in its
 * @POST annotation. The tag and the request body are passed through unchanged, and the reply comes
 * back as the method's return value.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;

/**
 * The wire calls of HttpUserStore: each posts a framed FY_CLIENT to /user/<method> of its host,
 * with the controller's tag as a query parameter, and reads the FY_CLIENT answer.
 */
public interface UserHttpProtocol {

    /**
     * The Java method name and the path segment are kept identical throughout, but only the
     * annotation string reaches the server. Renaming a method changes nothing on the wire, while
     * editing the string sends the request to another route.
     */
    @POST("/user/updatePushToken")
    FYPB.FY_CLIENT updatePushToken(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * These are the session routes. The visitor login path is spelled vistorLogin, and the
     * annotation must keep that exact spelling for the request to reach the same route.
     */
    @POST("/user/login")
    FYPB.FY_CLIENT login(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/logout")
    FYPB.FY_CLIENT logout(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/register")
    FYPB.FY_CLIENT register(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/vistorLogin")
    FYPB.FY_CLIENT vistorLogin(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/resetPassword")
    FYPB.FY_CLIENT resetPassword(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updatePassword")
    FYPB.FY_CLIENT updatePassword(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * getUserInfo and getSysUserInfo are two separate routes, and a request built for one is not
     * rerouted to the other.
     */
    @POST("/user/getUserInfo")
    FYPB.FY_CLIENT getUserInfo(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getSysUserInfo")
    FYPB.FY_CLIENT getSysUserInfo(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Each relation route has its own path: adding and deleting friends, and listing fanses,
     * common attentions, attentions and friend users. Any user ids or paging values must be
     * carried inside the FY_CLIENT body, since the tag is the only query parameter.
     */
    @POST("/user/addFriend")
    FYPB.FY_CLIENT addFriend(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/delFriend")
    FYPB.FY_CLIENT delFriend(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getUserFanses")
    FYPB.FY_CLIENT getUserFanses(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getCommonAttentions")
    FYPB.FY_CLIENT getCommonAttentions(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getUserAttentions")
    FYPB.FY_CLIENT getUserAttentions(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getFriendUsers")
    FYPB.FY_CLIENT getFriendUsers(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * From here to updatePetLife, each profile field has its own route. Changing two fields
     * therefore takes two calls, each with its own request and reply.
     */
    @POST("/user/updateAccountInfo")
    FYPB.FY_CLIENT updateAccountInfo(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updateNickName")
    FYPB.FY_CLIENT updateNickName(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updateAvatar")
    FYPB.FY_CLIENT updateAvatar(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updateGender")
    FYPB.FY_CLIENT updateGender(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updateAge")
    FYPB.FY_CLIENT updateAge(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updateAffective")
    FYPB.FY_CLIENT updateAffective(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updateHoroscope")
    FYPB.FY_CLIENT updateHoroscope(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updateOccupation")
    FYPB.FY_CLIENT updateOccupation(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updateCity")
    FYPB.FY_CLIENT updateCity(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updateSignText")
    FYPB.FY_CLIENT updateSignText(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updateInterest")
    FYPB.FY_CLIENT updateInterest(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updateHaunts")
    FYPB.FY_CLIENT updateHaunts(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updateWantBreedIds")
    FYPB.FY_CLIENT updateWantBreedIds(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updatePetLife")
    FYPB.FY_CLIENT updatePetLife(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * These two paths put the verb after the noun (userBackgroundUpdate, userBackgroundList),
     * unlike their neighbours, and the annotation strings must keep that order.
     */
    @POST("/user/userBackgroundUpdate")
    FYPB.FY_CLIENT userBackgroundUpdate(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/userBackgroundList")
    FYPB.FY_CLIENT userBackgroundList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updateNoticeSetting")
    FYPB.FY_CLIENT updateNoticeSetting(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * There are five delivery-address routes: get one, update, delete, set default and list. Which
     * address is meant can only travel in the request body.
     */
    @POST("/user/getDeliveryAddress")
    FYPB.FY_CLIENT getDeliveryAddress(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updateDeliveryAddress")
    FYPB.FY_CLIENT updateDeliveryAddress(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/deleteDeliveryAddress")
    FYPB.FY_CLIENT deleteDeliveryAddress(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/setDefaultDeliveryAddress")
    FYPB.FY_CLIENT setDefaultDeliveryAddress(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getDeliveryAddressList")
    FYPB.FY_CLIENT getDeliveryAddressList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updateLocation")
    FYPB.FY_CLIENT updateLocation(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * The black list has three routes: set, cancel and list.
     */
    @POST("/user/setBlack")
    FYPB.FY_CLIENT setBlack(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/cancelBlack")
    FYPB.FY_CLIENT cancelBlack(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getBlackList")
    FYPB.FY_CLIENT getBlackList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Contact users are uploaded and read through two pairs of routes, one for Weibo contacts and
     * one for plain contacts. Each upload has a matching get route.
     */
    @POST("/user/weiboContactsUserUpload")
    FYPB.FY_CLIENT weiboContactsUserUpload(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getUploadWeiboContactsUser")
    FYPB.FY_CLIENT getUploadWeiboContactsUser(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/contactsUserUpload")
    FYPB.FY_CLIENT contactsUserUpload(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getUploadContactsUser")
    FYPB.FY_CLIENT getUploadContactsUser(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/accountBind")
    FYPB.FY_CLIENT accountBind(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getRecommendUsers")
    FYPB.FY_CLIENT getRecommendUsers(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/attentionUsers")
    FYPB.FY_CLIENT attentionUsers(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getMyPosts")
    FYPB.FY_CLIENT getMyPosts(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getMyPhotos")
    FYPB.FY_CLIENT getMyPhotos(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getMyCollectList")
    FYPB.FY_CLIENT getMyCollectList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * collect, cancelCollect and cancelCollects are three routes. The last two differ only by the
     * trailing s, so a typo here silently targets the other route.
     */
    @POST("/user/collect")
    FYPB.FY_CLIENT collect(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/cancelCollect")
    FYPB.FY_CLIENT cancelCollect(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/cancelCollects")
    FYPB.FY_CLIENT cancelCollects(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getUserByKeyword")
    FYPB.FY_CLIENT getUserByKeyword(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updateUserNote")
    FYPB.FY_CLIENT updateUserNote(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getUserComments")
    FYPB.FY_CLIENT getUserComments(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getAuthInfo")
    FYPB.FY_CLIENT getAuthInfo(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updateAuthInfo")
    FYPB.FY_CLIENT updateAuthInfo(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getCondition")
    FYPB.FY_CLIENT getCondition(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * specialAdd and specialDel form a pair, in the same way as addFriend and delFriend above.
     */
    @POST("/user/specialAdd")
    FYPB.FY_CLIENT specialAdd(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/specialDel")
    FYPB.FY_CLIENT specialDel(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/walletInfo")
    FYPB.FY_CLIENT walletInfo(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updateChatPrivacy")
    FYPB.FY_CLIENT updateChatPrivacy(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getChatPrivacy")
    FYPB.FY_CLIENT getChatPrivacy(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * These are the verification-code and account-binding routes, including the two appeal routes
     * for changing the bound phone.
     */
    @POST("/user/getVerifyCode")
    FYPB.FY_CLIENT getVerifyCode(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/bindList")
    FYPB.FY_CLIENT bindList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updateBindPhone")
    FYPB.FY_CLIENT updateBindPhone(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/cancelBind")
    FYPB.FY_CLIENT cancelBind(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/appealUpdateBindPhoneStatus")
    FYPB.FY_CLIENT appealUpdateBindPhoneStatus(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/appealUpdateBindPhone")
    FYPB.FY_CLIENT appealUpdateBindPhone(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * userCenter and the lookup routes after it have the same shape. None takes more than the tag
     * in the query, so any filter or page must be set in the body.
     */
    @POST("/user/userCenter")
    FYPB.FY_CLIENT userCenter(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/makeTools")
    FYPB.FY_CLIENT makeTools(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getKnowledgeToolList")
    FYPB.FY_CLIENT getKnowledgeToolList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getUserCommunity")
    FYPB.FY_CLIENT getUserCommunity(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getLikeUsers")
    FYPB.FY_CLIENT getLikeUsers(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/postArticles")
    FYPB.FY_CLIENT postArticles(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getAuthUserList")
    FYPB.FY_CLIENT getAuthUserList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getOccupationList")
    FYPB.FY_CLIENT getOccupationList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * This is the last route of the interface. A new route is added as one more method with the
     * same two arguments and return type, so it takes requests and gives replies exactly like the
     * others.
     */
    @POST("/user/useChatBackground")
    FYPB.FY_CLIENT useChatBackground(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);
}

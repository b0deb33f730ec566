/*
 * Declares the account and social calls routed through UserHttpProtocol: sign-in, registration and
 * passwords, profile edits, friends and follows, blacklists, contact uploads, delivery addresses,
 * bound accounts, collections and chat settings. Each method takes the tag first and labels
 * further arguments with @ProtocolParam keys. Only login, register, vistorLogin and resetPassword
 * add @ProtocolHost(Host.Login). Only login and register add a @ProtocolType plus a request object
 * marked by its own annotation rather than a key. Long runs of same-typed arguments are common, so
 * a wrong order often compiles.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.ConditionListBean;
import callara.client.android.library.bean.ContentBean;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.KnowledgeToolsGroupListBean;
import callara.client.android.library.bean.NoteBean;
import callara.client.android.library.bean.OccupationListBean;
import callara.client.android.library.bean.StateBean;
import callara.client.android.library.bean.UserCommunityBean;
import callara.client.android.library.bean.UserInfoListBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.AuthInfoBean;
import callara.client.android.library.http.bean.ChatPrivacyBean;
import callara.client.android.library.http.bean.CompletenessBean;
import callara.client.android.library.http.bean.GetBindAccountsBean;
import callara.client.android.library.http.bean.GetBlackUserList;
import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.http.bean.GetContactUsersBean;
import callara.client.android.library.http.bean.GetDeliveryAddressListBean;
import callara.client.android.library.http.bean.GetLikeUsersBean;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.http.bean.GetMyCollectsBean;
import callara.client.android.library.http.bean.GetMyPostsBean;
import callara.client.android.library.http.bean.GetRecommendUsersBean;
import callara.client.android.library.http.bean.GetUserAttentionsBean;
import callara.client.android.library.http.bean.GetUserCommentsBean;
import callara.client.android.library.http.bean.GetUserFansesBean;
import callara.client.android.library.http.bean.GetUserFriendsBean;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.http.bean.SysUserInfoBean;
import callara.client.android.library.http.bean.UploadContactsBean;
import callara.client.android.library.http.bean.UserCenterBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.http.bean.UserListBean;
import callara.client.android.library.http.bean.VerifyCodeBean;
import callara.client.android.library.http.bean.VistorLoginBean;
import callara.client.android.library.http.protocol.UserHttpProtocol;
import callara.client.android.library.store.remote.core.LoginReq;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolLoginReqParam;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolRegisterReqParam;
import callara.client.android.library.store.remote.core.ProtocolTag;
import callara.client.android.library.store.remote.core.ProtocolType;
import callara.client.android.library.store.remote.core.RegisterReq;

import java.util.List;
import org.json.JSONObject;

/**
 * Server calls of User, routed by HttpStoreManager through UserHttpProtocol. Each throws an
 * HttpException (a ClientException) when the call fails.
 */
public interface HttpUserStore {

    /**
     * Returns a boxed Boolean, as many calls here do; compare it with Boolean.TRUE rather than
     * unboxing it, since unboxing a null Boolean throws NullPointerException.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    Boolean updatePushToken(@ProtocolTag String tag, @ProtocolParam(name = "token") String token, @ProtocolParam(name = "type") int type);

    @ProtocolHost(HttpProtocolFactory.Host.Login)
    @ProtocolType(HttpProtocolFactory.FYPBType.Login)
    @ProtocolClazz(UserHttpProtocol.class)
    LoginBean login(@ProtocolTag String tag, @ProtocolLoginReqParam LoginReq loginReq, @ProtocolParam(name = "loginMode") int loginMode, @ProtocolParam(name = "thirdUnionId") String thirdUnionId, @ProtocolParam(name = "device") String device, @ProtocolParam(name = "deviceId") String deviceId, @ProtocolParam(name = "model") String model, @ProtocolParam(name = "appVersion") String appVersion, @ProtocolParam(name = "mac") String mac, @ProtocolParam(name = "deviceInfo") JSONObject deviceInfo, @ProtocolParam(name = "userType") String userType);

    @ProtocolClazz(UserHttpProtocol.class)
    Boolean logout(@ProtocolTag String tag);

    /**
     * Order differs from login: thirdUnionId comes before the RegisterReq, and deviceInfo is
     * followed by latitude and longitude as longs, then where. Sixteen arguments follow the tag.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    @ProtocolType(HttpProtocolFactory.FYPBType.Register)
    @ProtocolClazz(UserHttpProtocol.class)
    LoginBean register(@ProtocolTag String tag, @ProtocolParam(name = "thirdUnionId") String thirdUnionId, @ProtocolRegisterReqParam RegisterReq registerReq, @ProtocolParam(name = "userType") String userType, @ProtocolParam(name = "nickName") String nickName, @ProtocolParam(name = "icon") String icon, @ProtocolParam(name = "gender") int gender, @ProtocolParam(name = "cityId") int cityId, @ProtocolParam(name = "device") String device, @ProtocolParam(name = "deviceId") String deviceId, @ProtocolParam(name = "model") String model, @ProtocolParam(name = "appVersion") String appVersion, @ProtocolParam(name = "mac") String mac, @ProtocolParam(name = "deviceInfo") JSONObject deviceInfo, @ProtocolParam(name = "latitude") long latitude, @ProtocolParam(name = "longitude") long longitude, @ProtocolParam(name = "where") String where);

    @ProtocolHost(HttpProtocolFactory.Host.Login)
    @ProtocolClazz(UserHttpProtocol.class)
    VistorLoginBean vistorLogin(@ProtocolTag String tag, @ProtocolParam(name = "device") String device, @ProtocolParam(name = "deviceId") String deviceId, @ProtocolParam(name = "model") String model, @ProtocolParam(name = "appVersion") String appVersion, @ProtocolParam(name = "mac") String mac, @ProtocolParam(name = "latitude") long latitude, @ProtocolParam(name = "longitude") long longitude, @ProtocolParam(name = "deviceInfo") JSONObject deviceInfo);

    /**
     * userName, pwd, verifyCode and countryCode are four Strings in a row, so a swap compiles.
     * countryCode comes last among them, whereas updatePassword puts it first.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    @ProtocolClazz(UserHttpProtocol.class)
    Boolean resetPassword(@ProtocolTag String tag, @ProtocolParam(name = "userName") String userName, @ProtocolParam(name = "pwd") String pwd, @ProtocolParam(name = "verifyCode") String verifyCode, @ProtocolParam(name = "countryCode") String countryCode, @ProtocolParam(name = "type") int type);

    @ProtocolClazz(UserHttpProtocol.class)
    Boolean updatePassword(@ProtocolTag String tag, @ProtocolParam(name = "countryCode") String countryCode, @ProtocolParam(name = "userName") String userName, @ProtocolParam(name = "oldPwd") String oldPwd, @ProtocolParam(name = "newPwd") String newPwd);

    /**
     * getSysUserInfo below takes the same uid key but returns a SysUserInfoBean.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    UserInfoBean getUserInfo(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid);

    @ProtocolClazz(UserHttpProtocol.class)
    SysUserInfoBean getSysUserInfo(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid);

    /**
     * Sends only uid; the overload below adds petId.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    Boolean addFriend(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid);

    /**
     * Overloads addFriend above; Java picks this one at compile time whenever a second long
     * follows uid.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    Boolean addFriend(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "petId") long petId);

    @ProtocolClazz(UserHttpProtocol.class)
    Boolean delFriend(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid);

    /**
     * This call and the three after it share one shape: uid and time as longs, then reqCount and
     * reqId as ints, which swap without a compile error.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetUserFansesBean getUserFanses(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "reqCount") int reqCount, @ProtocolParam(name = "reqId") int reqId);

    /**
     * Returns the same GetUserAttentionsBean type as getUserAttentions below.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetUserAttentionsBean getCommonAttentions(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "reqCount") int reqCount, @ProtocolParam(name = "reqId") int reqId);

    @ProtocolClazz(UserHttpProtocol.class)
    GetUserAttentionsBean getUserAttentions(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "reqCount") int reqCount, @ProtocolParam(name = "reqId") int reqId);

    @ProtocolClazz(UserHttpProtocol.class)
    GetUserFriendsBean getFriendUsers(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "reqCount") int reqCount, @ProtocolParam(name = "reqId") int reqId);

    /**
     * Sends nickName, icon and gender in one call; updateNickName and updateGender send one value
     * each and also return Booleans.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    Boolean updateAccountInfo(@ProtocolTag String tag, @ProtocolParam(name = "nickName") String nickName, @ProtocolParam(name = "icon") String icon, @ProtocolParam(name = "gender") int gender);

    @ProtocolClazz(UserHttpProtocol.class)
    Boolean updateNickName(@ProtocolTag String tag, @ProtocolParam(name = "nickName") String nickName);

    /**
     * The key here is iconUrl, not the icon used by updateAccountInfo and register. From here
     * through updateWantBreedIds, every result except updateGender's is a UserInfoBean rather than
     * a Boolean.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    UserInfoBean updateAvatar(@ProtocolTag String tag, @ProtocolParam(name = "iconUrl") String iconUrl);

    @ProtocolClazz(UserHttpProtocol.class)
    Boolean updateGender(@ProtocolTag String tag, @ProtocolParam(name = "gender") int gender);

    @ProtocolClazz(UserHttpProtocol.class)
    UserInfoBean updateAge(@ProtocolTag String tag, @ProtocolParam(name = "age") String age, @ProtocolParam(name = "openAge") int openAge);

    @ProtocolClazz(UserHttpProtocol.class)
    UserInfoBean updateAffective(@ProtocolTag String tag, @ProtocolParam(name = "affective") int affective);

    @ProtocolClazz(UserHttpProtocol.class)
    UserInfoBean updateHoroscope(@ProtocolTag String tag, @ProtocolParam(name = "horoscope") int horoscope);

    /**
     * occupation is a long, while updateCity below sends cityId as an int.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    UserInfoBean updateOccupation(@ProtocolTag String tag, @ProtocolParam(name = "occupation") long occupation);

    @ProtocolClazz(UserHttpProtocol.class)
    UserInfoBean updateCity(@ProtocolTag String tag, @ProtocolParam(name = "cityId") int cityId);

    @ProtocolClazz(UserHttpProtocol.class)
    UserInfoBean updateSignText(@ProtocolTag String tag, @ProtocolParam(name = "signText") String signText);

    @ProtocolClazz(UserHttpProtocol.class)
    UserInfoBean updateInterest(@ProtocolTag String tag, @ProtocolParam(name = "interest") String interest);

    @ProtocolClazz(UserHttpProtocol.class)
    UserInfoBean updateHaunts(@ProtocolTag String tag, @ProtocolParam(name = "haunts") String haunts);

    /**
     * All breed ids go as one List<Long> under the single key breedIds.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    UserInfoBean updateWantBreedIds(@ProtocolTag String tag, @ProtocolParam(name = "breedIds") List<Long> breedIds);

    /**
     * The only call here that returns a CompletenessBean; raceId and petLife are adjacent ints.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    CompletenessBean updatePetLife(@ProtocolTag String tag, @ProtocolParam(name = "raceId") int raceId, @ProtocolParam(name = "petLife") int petLife);

    @ProtocolClazz(UserHttpProtocol.class)
    Boolean userBackgroundUpdate(@ProtocolTag String tag, @ProtocolParam(name = "id") long id, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "image") String image);

    /**
     * reqId, type, reqCount and dpi are four ints in a row, so any swap compiles; getBlackList
     * takes only reqId then reqCount.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetChatBackGroundListBean userBackgroundList(@ProtocolTag String tag, @ProtocolParam(name = "reqId") int reqId, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "reqCount") int reqCount, @ProtocolParam(name = "dpi") int dpi);

    @ProtocolClazz(UserHttpProtocol.class)
    Boolean updateNoticeSetting(@ProtocolTag String tag, @ProtocolParam(name = "noticeSetting") int noticeSetting);

    /**
     * Returns the nested DeliveryAddressResult with its one address field, whereas
     * getDeliveryAddressList returns a list bean.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    DeliveryAddressResult getDeliveryAddress(@ProtocolTag String tag);

    /**
     * contact, phone and address are adjacent Strings, as are pcd and zipcode after the int
     * cityId, so those swap silently; the result is an IdBean.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    IdBean updateDeliveryAddress(@ProtocolTag String tag, @ProtocolParam(name = "id") long id, @ProtocolParam(name = "contact") String contact, @ProtocolParam(name = "phone") String phone, @ProtocolParam(name = "address") String address, @ProtocolParam(name = "cityId") int cityId, @ProtocolParam(name = "pcd") String pcd, @ProtocolParam(name = "zipcode") String zipcode);

    @ProtocolClazz(UserHttpProtocol.class)
    Boolean deleteDeliveryAddress(@ProtocolTag String tag, @ProtocolParam(name = "id") long id);

    /**
     * Keys on the same long address id as deleteDeliveryAddress.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    Boolean setDefaultDeliveryAddress(@ProtocolTag String tag, @ProtocolParam(name = "id") long id);

    @ProtocolClazz(UserHttpProtocol.class)
    GetDeliveryAddressListBean getDeliveryAddressList(@ProtocolTag String tag);

    /**
     * lat and lng are longs, so neither carries a fractional part of its own.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    Boolean updateLocation(@ProtocolTag String tag, @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng, @ProtocolParam(name = "address") String address);

    @ProtocolClazz(UserHttpProtocol.class)
    Boolean setBlack(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid);

    /**
     * Takes the same uid key as setBlack.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    Boolean cancelBlack(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid);

    /**
     * Pages by reqId then reqCount, both ints.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetBlackUserList getBlackList(@ProtocolTag String tag, @ProtocolParam(name = "reqId") int reqId, @ProtocolParam(name = "reqCount") int reqCount);

    /**
     * Takes the same UploadContactsBean under the same key, uploadContacts, as contactsUserUpload;
     * getUploadWeiboContactsUser and getUploadContactsUser both return GetContactUsersBean.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    Boolean weiboContactsUserUpload(@ProtocolTag String tag, @ProtocolParam(name = "uploadContacts") UploadContactsBean uploadContacts);

    @ProtocolClazz(UserHttpProtocol.class)
    GetContactUsersBean getUploadWeiboContactsUser(@ProtocolTag String tag);

    @ProtocolClazz(UserHttpProtocol.class)
    Boolean contactsUserUpload(@ProtocolTag String tag, @ProtocolParam(name = "uploadContacts") UploadContactsBean uploadContacts);

    @ProtocolClazz(UserHttpProtocol.class)
    GetContactUsersBean getUploadContactsUser(@ProtocolTag String tag);

    /**
     * Eight arguments follow the tag. type is an int and tokenExpireTime a long, and the other six
     * are Strings, so userName, code, pwd, thirdName and token swap without a compile error.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    IdBean accountBind(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "userName") String userName, @ProtocolParam(name = "code") String code, @ProtocolParam(name = "pwd") String pwd, @ProtocolParam(name = "thirdName") String thirdName, @ProtocolParam(name = "token") String token, @ProtocolParam(name = "tokenExpireTime") long tokenExpireTime, @ProtocolParam(name = "countryCode") String countryCode);

    /**
     * Pages with the key pageNo, not pageNum.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetRecommendUsersBean getRecommendUsers(@ProtocolTag String tag, @ProtocolParam(name = "pageNo") int pageNo, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * All ids go as one List<Long> under the key userIds.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    Boolean attentionUsers(@ProtocolTag String tag, @ProtocolParam(name = "userIds") List<Long> userIds);

    @ProtocolClazz(UserHttpProtocol.class)
    GetMyPostsBean getMyPosts(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Same arguments and return type as getMyPosts above: uid and time as longs, then pageSize.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetMyPostsBean getMyPhotos(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Has no uid, unlike getMyPosts, and pages by time plus pageSize.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetMyCollectsBean getMyCollectList(@ProtocolTag String tag, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize);

    @ProtocolClazz(UserHttpProtocol.class)
    Boolean collect(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "targetId") long targetId);

    /**
     * Takes the same type and targetId as collect; cancelCollects below takes a List<Long> of ids
     * instead.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    Boolean cancelCollect(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "targetId") long targetId);

    @ProtocolClazz(UserHttpProtocol.class)
    Boolean cancelCollects(@ProtocolTag String tag, @ProtocolParam(name = "ids") List<Long> ids);

    /**
     * keyword comes first, then an int type, then pageNum and pageSize as ints, so type and the
     * page arguments swap silently.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    UserListBean getUserByKeyword(@ProtocolTag String tag, @ProtocolParam(name = "keyword") String keyword, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Returns a NoteBean rather than a Boolean.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    NoteBean updateUserNote(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "note") String note);

    /**
     * Pages by time plus pageSize, with an int type first.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetUserCommentsBean getUserComments(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize);

    @ProtocolClazz(UserHttpProtocol.class)
    AuthInfoBean getAuthInfo(@ProtocolTag String tag);

    /**
     * images is a List<String>, while the six arguments before it are single Strings that swap
     * without a compile error; the result is a ContentBean.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    ContentBean updateAuthInfo(@ProtocolTag String tag, @ProtocolParam(name = "name") String name, @ProtocolParam(name = "phone") String phone, @ProtocolParam(name = "cert") String cert, @ProtocolParam(name = "company") String company, @ProtocolParam(name = "title") String title, @ProtocolParam(name = "intro") String intro, @ProtocolParam(name = "images") List<String> images);

    @ProtocolClazz(UserHttpProtocol.class)
    ConditionListBean getCondition(@ProtocolTag String tag);

    @ProtocolClazz(UserHttpProtocol.class)
    Boolean specialAdd(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid);

    /**
     * Takes the same uid key as specialAdd.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    Boolean specialDel(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid);

    @ProtocolClazz(UserHttpProtocol.class)
    UserWalletInfo walletInfo(@ProtocolTag String tag);

    @ProtocolClazz(UserHttpProtocol.class)
    Boolean updateChatPrivacy(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "privacy") int privacy);

    /**
     * Keyed by uid like updateChatPrivacy, but returns a ChatPrivacyBean instead of a Boolean.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    ChatPrivacyBean getChatPrivacy(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid);

    /**
     * The phone number goes under the key mobile, as in updateBindPhone.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    VerifyCodeBean getVerifyCode(@ProtocolTag String tag, @ProtocolParam(name = "mobile") String mobile);

    @ProtocolClazz(UserHttpProtocol.class)
    GetBindAccountsBean bindList(@ProtocolTag String tag);

    /**
     * mobile, verifyCode, pwd and countryCode are four Strings in a row; the result is an IdBean.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    IdBean updateBindPhone(@ProtocolTag String tag, @ProtocolParam(name = "mobile") String mobile, @ProtocolParam(name = "verifyCode") String verifyCode, @ProtocolParam(name = "pwd") String pwd, @ProtocolParam(name = "countryCode") String countryCode);

    @ProtocolClazz(UserHttpProtocol.class)
    Boolean cancelBind(@ProtocolTag String tag, @ProtocolParam(name = "accountId") long accountId);

    /**
     * Returns a StateBean and takes only the tag.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    StateBean appealUpdateBindPhoneStatus(@ProtocolTag String tag);

    /**
     * Ten Strings follow the tag with nothing to tell them apart by type, so their order must be
     * kept by hand; picList is one String here, not a List like updateAuthInfo's images.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    Boolean appealUpdateBindPhone(@ProtocolTag String tag, @ProtocolParam(name = "countryCode") String countryCode, @ProtocolParam(name = "oldMobile") String oldMobile, @ProtocolParam(name = "newMobile") String newMobile, @ProtocolParam(name = "oldPwdSign") String oldPwdSign, @ProtocolParam(name = "newPwdSign") String newPwdSign, @ProtocolParam(name = "realName") String realName, @ProtocolParam(name = "regAddress") String regAddress, @ProtocolParam(name = "commonAddress") String commonAddress, @ProtocolParam(name = "regTime") String regTime, @ProtocolParam(name = "picList") String picList);

    @ProtocolClazz(UserHttpProtocol.class)
    UserCenterBean userCenter(@ProtocolTag String tag);

    /**
     * type is a String here, not an int as in most other calls.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    Boolean makeTools(@ProtocolTag String tag, @ProtocolParam(name = "type") String type);

    @ProtocolClazz(UserHttpProtocol.class)
    KnowledgeToolsGroupListBean getKnowledgeToolList(@ProtocolTag String tag);

    @ProtocolClazz(UserHttpProtocol.class)
    UserCommunityBean getUserCommunity(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Pages by time plus pageSize after the long postId.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetLikeUsersBean getLikeUsers(@ProtocolTag String tag, @ProtocolParam(name = "postId") long postId, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Same arguments as getMyPosts but returns a GetMomentsPostListBean.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetMomentsPostListBean postArticles(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Pages with the key page, not pageNum or pageNo.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    UserInfoListBean getAuthUserList(@ProtocolTag String tag, @ProtocolParam(name = "page") int page, @ProtocolParam(name = "pageSize") int pageSize);

    @ProtocolClazz(UserHttpProtocol.class)
    OccupationListBean getOccupationList(@ProtocolTag String tag);

    /**
     * targetId and backgroundId are adjacent longs, so swapping them compiles.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    Boolean useChatBackground(@ProtocolTag String tag, @ProtocolParam(name = "targetId") long targetId, @ProtocolParam(name = "backgroundId") long backgroundId);

    /**
     * The answer of getDeliveryAddress.
     */
    class DeliveryAddressResult {
        /**
         * The only field, public and not final, so any holder can replace it; it stays null on an
         * instance built with the default constructor until assigned.
         */
        public DeliveryAddressBean address;
    }
}
